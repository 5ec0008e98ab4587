/*
 * Screen for requesting an invoice by amount: the user enters a header, an amount, a recipient and
 * a postal address, and submits them to the invoice endpoint. The amount field holds its value in
 * moneynum, which the text watcher and the focus listener keep in sync. Its raw digits are shown
 * while focused and a "元" suffix is added when focus is lost. Amounts below the free-mail limit
 * need postage, paid through Alipay (result returned to aliPayResult) or WeChat Pay (result
 * returned by a local broadcast). Any success path ends in paysucafter, which refreshes the
 * account and clears the form. The province/city/district picker is filled from an XML resource
 * before it is built.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.bean.AlipayInfoEntity;
import com.sysabex.pony.bean.PickerViewData;
import com.sysabex.pony.bean.ProvinceBean;
import com.sysabex.pony.bean.WeixinpayInfoEntity;
import com.sysabex.pony.customview.MyRadioGroup_Pay;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.Constans;
import com.sysabex.pony.utils.PayResult;
import com.sysabex.pony.utils.PaySelectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 按金额开票的界面
 */

public class Act_ByAmount_OpenInvoice extends BaseActivity implements View.OnClickListener, PaySelectUtils.PaySelectListener {

    private ImageView returnbtn;
    private TextView titlebar;

    /**
     * One loading dialog shared by all three invoice requests; each callback hands it back through
     * getDialog.
     */
    private LoadingDialog loadingDialog;

    private EditText et_invoiceHeader;// 发票抬头
    private EditText et_invoiceContent;// 发票显示的货物内容
    private EditText et_invoiceMoneynum;// 开发票的金额
    private EditText et_receivePerson;// 收件人
    private EditText et_receivePhone;// 收件人电话
    private RelativeLayout areabtn;// 省市区选择按钮
    private TextView tv_area;// 省市区文本框
    private EditText et_detailAddress;// 邮寄的详细地址
    private TextView tv_moneyExplain;// 开票金额不足时需要支付的金额说明
    private LinearLayout paySelectedbg;
    private MyRadioGroup_Pay myRadioGroup;
    private TextView tv_maildaysshow;

    private Button submitBtn;

    /**
     * Starts the actual Alipay or WeChat payment. Alipay results come back through aliPayResult,
     * which this activity implements as the listener.
     */
    private PaySelectUtils paySelectUtils; // 用于进行支付选择与支付功能

    /**
     * Address picker. It is built in initOptionPicker from the three option lists, so those lists
     * must be filled first.
     */
    private OptionsPickerView pvOptions;

    //选项1-------》省份
    private ArrayList<ProvinceBean> options1Items=new ArrayList<>();
    //选项2-------》城市
    private ArrayList<ArrayList<String>> options2Items=new ArrayList<>();
    //选项3-------》县/区
    private ArrayList<ArrayList<ArrayList<PickerViewData>>> options3Items=new ArrayList<>();

    /**
     * Filled only by the picker's selection callback and sent as-is in the request; they stay
     * empty strings until a selection is made and are never cleared by paysucafter.
     */
    private String reciProvince = "";// 收件省
    private String reciCity = "";// 收件城市
    private String reciCounty = "";// 收件县

    /**
     * -1 means no amount entered. It is written by the text watcher, by focus loss and by the
     * reset in paysucafter, and read by submitInvoice and getPayInfo.
     */
    private int moneynum = -1;// 输入的总金额
    /**
     * Stays -1 when global config failed or holds "---"; then the focus-loss check moneynum < -1
     * can never be true, so no minimum warning is shown there.
     */
    private int invoice_low_money = -1;// 要开发票的最小金额
    /**
     * Stays -1 when unset, so the watcher test moneynum < -1 is always false. Any typed amount
     * then hides the payment section and shows the free-mail text.
     */
    private int invoice_mailfree = -1;// 发票邮寄免邮的合法金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_byamount_openinvoice);
        initViews();
        // The amount field gets its text back by itself, with the "元" suffix once it lost focus;
        // the number behind it comes back here, so that the next focus strips the suffix again.
        if (savedInstanceState != null) {
            moneynum = savedInstanceState.getInt("moneynum", -1);
        }
        // Must run before initOptionPicker, because setPicker receives these lists at build time.
        initOptionData();
        initOptionPicker();
        // Paired with the unregister in onDestroy; the receiver stays active for the whole
        // lifetime of the activity, not just while it is in the foreground.
        registerBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("moneynum", moneynum);
    }

    /**
     * 注册广播，接收微信支付返回结果
     */
    private void registerBroadcast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Only local broadcasts carrying exactly this action reach broadcastReceiver.
        IntentFilter filter = new IntentFilter("com.wxcallbak.Act_ByAmount_OpenInvoice");
        broadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as 1, which falls into the default branch and
            // shows the unknown-status toast.
            int errcode = intent.getIntExtra("wx_errcode", 1);
            switch (errcode){
                // 支付成功
                case 0:
                    // 微信支付成功
                    Toast.makeText(Act_ByAmount_OpenInvoice.this, "支付成功", Toast.LENGTH_SHORT).show();
                    // Only code 0 resets the form; failure and cancel keep the entered data so the
                    // user can retry.
                    paysucafter();
                    break;
                // 支付异常
                case -1:
                    // 微信支付错误
                    Toast.makeText(Act_ByAmount_OpenInvoice.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                // 取消支付
                case -2:
                    // 微信用户取消支付
                    Toast.makeText(Act_ByAmount_OpenInvoice.this, "取消支付", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // 未知错误
                    Toast.makeText(Act_ByAmount_OpenInvoice.this, "支付状态错误，请刷新后查看", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("按金额开票");

        loadingDialog = new LoadingDialog(this);


        et_invoiceHeader = (EditText) findViewById(R.id.byamount_openinvoice_EDheader);
        et_invoiceContent = (EditText) findViewById(R.id.byamount_openinvoice_EDcontent);
        // The content field is disabled. getPayInfo always sends a fixed content string and never
        // reads this field.
        et_invoiceContent.setEnabled(false);
        et_invoiceMoneynum = (EditText) findViewById(R.id.byamount_openinvoice_EDmoneynum);

        et_receivePerson = (EditText) findViewById(R.id.byamount_openinvoice_et_receiveperson);
        et_receivePhone = (EditText) findViewById(R.id.byamount_openinvoice_et_receivephone);
        areabtn = (RelativeLayout) findViewById(R.id.byamount_openinvoice_mailaddressbg);
        areabtn.setOnClickListener(this);
        tv_area = (TextView) findViewById(R.id.byamount_openinvoice_mailaddresstext);

        et_detailAddress = (EditText) findViewById(R.id.byamount_openinvoice_et_detailedaddress);

        tv_moneyExplain = (TextView) findViewById(R.id.byamount_openinvoice_mailfee_Explain);

        paySelectedbg = (LinearLayout) findViewById(R.id.byamount_openinvoice_paybg);
        myRadioGroup = (MyRadioGroup_Pay) findViewById(R.id.byamount_openinvoice_myRadioGroup);
        // Alipay is preselected, so submitInvoice only reaches its default branch if the group
        // reports some other mode.
        myRadioGroup.setChecked(MyRadioGroup_Pay.PayMode.AliPay);
        tv_maildaysshow = (TextView) findViewById(R.id.byamount_openinvoice_mail_info);

        submitBtn = (Button) findViewById(R.id.byamount_openinvoice_submitbtn);
        submitBtn.setOnClickListener(this);


        paySelectUtils = new PaySelectUtils(this);
        paySelectUtils.setPaySelectListener(this);

        // "---" is the placeholder for an unloaded value. Any other value is parsed as an integer,
        // and a non-numeric one would throw NumberFormatException here.
        if (Constans.ISGLOBALSUC) {// 全局配置项加载成功
            if (!Constans.LOW_INVOICE_AMOUNT.equals("---")) {
                invoice_low_money = Integer.parseInt(Constans.LOW_INVOICE_AMOUNT);
            }
            if (!Constans.FREE_EXPRESS_LOW_INVOICE_AMOUNT.equals("---")) {
                invoice_mailfree = Integer.parseInt(Constans.FREE_EXPRESS_LOW_INVOICE_AMOUNT);
            }
        }

        // 设置可开发票金额Hint显示同时修改颜色
        if(AccountManager.getInstance().getUserInfo().getInvoiceAmount() != null){
            String str = "可开金额 " + AccountManager.getInstance().getUserInfo().getInvoiceAmount().doubleValue() + "元";
            et_invoiceMoneynum.setHint(hintToColor(str));
        }else{
            et_invoiceMoneynum.setHint(hintToColor("可开金额---元"));
        }


        // The initial explanation always shows the postage variant. The watcher switches it once
        // an amount at or above the free-mail limit is typed.
        String explain = "开票金额" + Constans.LOW_INVOICE_AMOUNT + "元起，不足" + Constans.FREE_EXPRESS_LOW_INVOICE_AMOUNT + "元，需支付";
        tv_moneyExplain.setText(hintToColorExplain(explain, Constans.INVOICE_EXPRESS_FEE +"元", "邮费"));

        // The field switches modes. While focused it is a 6-digit number input with the watcher
        // attached. When unfocused it is text with room for the "元" suffix and no watcher, so the
        // suffix is never passed to Integer.parseInt.
        et_invoiceMoneynum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){

                    // Restores the plain number before the watcher is attached. For example,
                    // "150元" becomes "150", and this setText does not fire the watcher.
                    if(moneynum >= 0){
                        et_invoiceMoneynum.setText(moneynum + "");
                    }

                    et_invoiceMoneynum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    et_invoiceMoneynum.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Added on every focus gain and removed on every focus loss, so at most one
                    // copy of the watcher is attached at a time.
                    et_invoiceMoneynum.addTextChangedListener(moneynum_textwatcher);

                }else{


                    String et_str = et_invoiceMoneynum.getText().toString();

                    if(!TextUtils.isEmpty(et_str)){
                        // At this point the text is still the digits typed in number mode, so
                        // parsing is safe. The toasts below are warnings only, and moneynum keeps
                        // the value.
                        moneynum = Integer.parseInt(et_str);

                        if(AccountManager.getInstance().getUserInfo().getInvoiceAmount() != null){
                            // The boxed invoice amount is unboxed for the comparison. With 500
                            // invoiceable and 600 typed, the user is warned but the value stays.
                            if(moneynum > AccountManager.getInstance().getUserInfo().getInvoiceAmount()){
                                Toast.makeText(Act_ByAmount_OpenInvoice.this, "开票金额不能大于可开发票金额", Toast.LENGTH_SHORT).show();
                            }else if(moneynum < invoice_low_money){
                                Toast.makeText(Act_ByAmount_OpenInvoice.this, "开票金额不能低于" + Constans.LOW_INVOICE_AMOUNT + "元", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else{
                        moneynum = -1;
                    }

                    // The watcher is removed before the suffixed text is set. Otherwise
                    // onTextChanged would try to parse "150元".
                    et_invoiceMoneynum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                    et_invoiceMoneynum.setInputType(InputType.TYPE_CLASS_TEXT);
                    et_invoiceMoneynum.removeTextChangedListener(moneynum_textwatcher);
                    if(!TextUtils.isEmpty(et_str)){
                        et_invoiceMoneynum.setText(et_str + "元");
                    }
                }
            }
        });
    }

    /**
     * 按金额开票那个输入金额的输入框的TextWatcher
     */
    private TextWatcher moneynum_textwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This is where the postage decision for the UI is made. With a free-mail limit of
            // 200, typing 150 shows the payment section and the postage text, while 250 hides it
            // and shows the free-mail text. Clearing the field only resets moneynum and leaves the
            // visibility as it was.
            if(!TextUtils.isEmpty(s.toString())){
                moneynum = Integer.parseInt(s.toString());
                if(moneynum < invoice_mailfree){
                    paySelectedbg.setVisibility(View.VISIBLE);
                    String explain = "开票金额" + Constans.LOW_INVOICE_AMOUNT + "元起，不足" + Constans.FREE_EXPRESS_LOW_INVOICE_AMOUNT + "元，需支付";
                    tv_moneyExplain.setText(hintToColorExplain(explain, Constans.INVOICE_EXPRESS_FEE + "元", "邮费"));
                }else{
                    paySelectedbg.setVisibility(View.GONE);
                    tv_moneyExplain.setText("开票金额满" + Constans.FREE_EXPRESS_LOW_INVOICE_AMOUNT + "元包邮，发票将在3个工作日内寄出");
                }
            }else{
                moneynum = -1;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 提交开票信息，进行支付
     */
    private void submitInvoice() {
        // The order of checks is: all fields filled, limits loaded, at least the minimum, no more
        // than the invoiceable amount, then postage or free mail. The amount used is moneynum, not
        // the field text, which may end in "元".
        if (TextUtils.isEmpty(et_invoiceHeader.getText().toString())
                || TextUtils.isEmpty(et_invoiceMoneynum.getText().toString())
                || TextUtils.isEmpty(et_receivePerson.getText().toString())
                || TextUtils.isEmpty(et_receivePhone.getText().toString())
                || TextUtils.isEmpty(tv_area.getText().toString())
                || TextUtils.isEmpty(et_detailAddress.getText().toString())) {
            Toast.makeText(this, "开票信息不完整，请检查。", Toast.LENGTH_SHORT).show();
        } else {

            // "---" is the placeholder kept while global config has not loaded; it is no number.
            if(Constans.LOW_INVOICE_AMOUNT.equals("---") || Constans.FREE_EXPRESS_LOW_INVOICE_AMOUNT.equals("---")){
                Toast.makeText(this, "获取配置项失败，请重试。", Toast.LENGTH_SHORT).show();
            }else if(moneynum < Integer.parseInt(Constans.LOW_INVOICE_AMOUNT)){// 输入的金额小于可开发票最小金额
                Toast.makeText(this, "开票金额不能低于" + Constans.LOW_INVOICE_AMOUNT + "元", Toast.LENGTH_SHORT).show();
            }else{// 输入的金额大于可开发票的最小金额，同时进行判断，够不够免邮条件
                // 先做合法性判断，即用户设置自己的开票金额，不能大于用户可开发票的金额
                if(AccountManager.getInstance().getUserInfo().getInvoiceAmount() != null){
                    // This is the same bound as the focus-loss warning, but here it blocks the
                    // request.
                    if(moneynum > AccountManager.getInstance().getUserInfo().getInvoiceAmount()){
                        Toast.makeText(this, "开票金额不能大于可开发票金额", Toast.LENGTH_SHORT).show();
                    }else{
                        // 再做后续判断，是否免邮

                        if(moneynum < Integer.parseInt(Constans.FREE_EXPRESS_LOW_INVOICE_AMOUNT)){// 需要邮寄

                            // The payment mode only matters when postage is due; free-mail amounts
                            // skip the radio group entirely.
                            switch (myRadioGroup.getCheckedMode()) {
                                case AliPay:
                                    getPayInfo(1);
                                    break;
                                case WxPay:
                                    getPayInfo(2);
                                    break;
                                default:
                                    Toast.makeText(this, "未获取到支付方式，请重新选择。", Toast.LENGTH_SHORT).show();
                                    break;
                            }

                        }else{// 不需要邮寄
                            // Payflag 0 sends the request without payType or mailFee.
                            getPayInfo(0);
                        }

                    }
                }else{
                    // A missing invoiceable amount is reported with the same config-failure
                    // message as the "---" case.
                    Toast.makeText(this, "获取配置项失败，请重试。", Toast.LENGTH_SHORT).show();
                }
            }


        }
    }

    /**
     * 获取支付交易号等等信息
     * @param payflag 0 免邮，1 支付宝支付邮费，2 微信支付邮费
     */
    private void getPayInfo(int payflag) {
        // These base parameters are shared by all three flags. Flags 1 and 2 add payType and the
        // mail fee from config before posting to the same OPEN_INVOICE endpoint. An unknown flag
        // builds the map but sends nothing.
        HashMap<String, String> payParams = new HashMap<>();
        payParams.put("userId", AccountManager.getInstance().getUserId());
        payParams.put("invoHeader", et_invoiceHeader.getText().toString());
        payParams.put("invoContent", "客运服务费");
        payParams.put("amount", moneynum + "");
        payParams.put("reciName", et_receivePerson.getText().toString());
        payParams.put("reciPhone", et_receivePhone.getText().toString());
        payParams.put("reciProvince", reciProvince);
        payParams.put("reciCity", reciCity);
        payParams.put("reciCounty", reciCounty);
        payParams.put("reciAddr", et_detailAddress.getText().toString());

        switch (payflag) {
            case 0:// 免邮 不需要真正的进行支付
                // For free mail the invoice is requested directly. Success shows the server's
                // message and resets the form, with no payment step.
                HttpRequestManager.postRequest(URLConstant.OPEN_INVOICE, payParams, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int errorno, String errorcode, String errorMsg) {
                        Toast.makeText(Act_ByAmount_OpenInvoice.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doSuccess(BaseEntity entity) {
                        Toast.makeText(Act_ByAmount_OpenInvoice.this, entity.getErrorMessage(), Toast.LENGTH_SHORT).show();

                        paysucafter();
                    }
                });
                break;
            case 1:// 需要邮寄 支付宝
                payParams.put("payType", "1");
                payParams.put("mailFee", Constans.INVOICE_EXPRESS_FEE);
                HttpRequestManager.postRequest(URLConstant.OPEN_INVOICE, payParams, new NetWorkCallBack<AlipayInfoEntity>(AlipayInfoEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int errorno, String errorcode, String errorMsg) {
                        Toast.makeText(Act_ByAmount_OpenInvoice.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doSuccess(AlipayInfoEntity entity) {
                        // The order response goes straight to the Alipay flow; the outcome arrives
                        // later in aliPayResult, not in this callback.
                        paySelectUtils.alipay(entity);

                    }
                });
                break;
            case 2:// 需要邮寄 微信支付
                payParams.put("payType", "2");
                payParams.put("mailFee", Constans.INVOICE_EXPRESS_FEE);
                HttpRequestManager.postRequest(URLConstant.OPEN_INVOICE, payParams, new NetWorkCallBack<WeixinpayInfoEntity>(WeixinpayInfoEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int errorno, String errorcode, String errorMsg) {
                        Toast.makeText(Act_ByAmount_OpenInvoice.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doSuccess(WeixinpayInfoEntity entity) {
                        // Only the pay parameters inside the response data are passed on. The
                        // outcome arrives later as a local broadcast handled by broadcastReceiver.
                        paySelectUtils.weixinpay(entity.getData().getPayParas(), 4);// 微信支付
                    }
                });
                break;
        }
    }

    /**
     * 从本地xml文件中读取省市县
     */
    private void initOptionData(){
        //--------》解析xml结构
        XmlResourceParser xmlParser=getResources().getXml(R.xml.province_data);
        // Working lists for the province currently being read. They are recreated at each province
        // start tag and appended to the shared lists at its end tag.
        ArrayList<String> options2Items_01=null;
        ProvinceBean provinceBean=null;
        ArrayList<ArrayList<PickerViewData>> options3Items_01=null;
        ArrayList<PickerViewData> options3Items_01_01=null;

        try {
            // Pull-parser loop: the current event is handled first, then next() advances, until
            // END_DOCUMENT.
            while(xmlParser.getEventType()!=XmlPullParser.END_DOCUMENT){

                switch (xmlParser.getEventType()) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        // The province name is taken from the tag's first attribute; the same
                        // holds for city and district below.
                        if("province".equals(xmlParser.getName())){
                            options3Items_01=new ArrayList<>();
                            options2Items_01=new ArrayList<>();
                            String provincename=xmlParser.getAttributeValue(0);
                            provinceBean=new ProvinceBean(0,provincename,"");
                        }
                        if("city".equals(xmlParser.getName())){
                            options3Items_01_01=new ArrayList<PickerViewData>();
                            String cityname=xmlParser.getAttributeValue(0);
                            // A new district list is started for each city. It stays detached
                            // until the city end tag, so a city's index in options2Items_01
                            // matches its district list's index in options3Items_01.
                            options2Items_01.add(cityname);
                        }
                        if("district".equals(xmlParser.getName())){
                            String districtname=xmlParser.getAttributeValue(0);
                            PickerViewData pickerViewData=new PickerViewData(districtname);
                            options3Items_01_01.add(pickerViewData);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if("city".equals(xmlParser.getName())){
                            options3Items_01.add(options3Items_01_01);
                        }
                        if("province".equals(xmlParser.getName())){
                            // All three lists are appended together, keeping them index-aligned.
                            // For province 2 and city 1, the name is options2Items.get(2).get(1)
                            // and its districts are options3Items.get(2).get(1).
                            options1Items.add(provinceBean);
                            options2Items.add(options2Items_01);
                            options3Items.add(options3Items_01);
                        }
                        break;
                    default:
                        break;
                }

                xmlParser.next();

            }
        } catch (XmlPullParserException e) {
            // On a parse error the loop stops. Provinces completed before the error stay in the
            // lists and the picker shows only those; the finally block always closes the parser.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xmlParser.close();
        }
    }

    /**
     * 初始化省市县选择器
     */
    private void initOptionPicker() {

        pvOptions=new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The three indices come from the picker and address the aligned lists built in
                // initOptionData.
                reciProvince = options1Items.get(options1).getPickerViewText();
                reciCity = options2Items.get(options1).get(option2);
                reciCounty = options3Items.get(options1).get(option2).get(options3).getPickerViewText();

                String tx = "";
                // When province and city names are equal, the name is shown once. Province "A",
                // city "A" and county "B" give "AB", not "AAB". The separate fields still send all
                // three parts.
                if(reciProvince.equals(reciCity)){
                    tx = reciCity + reciCounty;
                }else{
                    tx = reciProvince + reciCity + reciCounty;
                }

                tv_area.setText(tx);
            }
        }).setSubmitText("确定").setCancelText("取消")
                .setSubCalSize(18).setLineSpacingMultiplier(1.5f)
                .setDividerColor(getResources().getColor(R.color.themefengegray))
                .setTextColorCenter(Color.BLACK).setContentTextSize(20)
                .setSelectOptions(0,1,2).isDialog(false).build();

        // Supplies the linked data, so choosing a province limits the city column to options2Items
        // at the same index.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
    }

    /**
     * 让输入框的默认提示文字从第5个字起的字体颜色都为橘色
     */
    private SpannableStringBuilder hintToColor(String s){

        // Colors from index 4 to the end. For "可开金额 1200.0元" the span covers " 1200.0元". Both the
        // "可开金额" and "可开额度" labels are four characters, and a string shorter than four would make
        // setSpan throw.
        SpannableStringBuilder builder = new SpannableStringBuilder(s);

        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(getResources().getColor(R.color.myorange));

        builder.setSpan(orangeSpan, 4, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;

    }

    /**
     * 拼接三段文字，并将其中第二段标为橘色
     */
    private SpannableStringBuilder hintToColorExplain(String s1, String s2, String s3){

        SpannableStringBuilder builder = new SpannableStringBuilder(s1 + s2 + s3);

        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(getResources().getColor(R.color.myorange));

        // Only the middle part is colored. With the fee "10", the span covers exactly "10元"
        // between the explanation and "邮费".
        builder.setSpan(orangeSpan, s1.length(), s1.length() + s2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.byamount_openinvoice_mailaddressbg:
                // 选择收件人地址
                hideSystemKeyBoard(v);
                pvOptions.show();
                break;
            case R.id.byamount_openinvoice_submitbtn:
                submitInvoice();
                break;
        }
    }

    public void onTitleViewClick(View v){
        // Closes the screen without saving the entered data.
        finish();
    }

    @Override
    public void aliPayResult(PayResult payResult) {
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            paysucafter();
        } else if(TextUtils.equals(resultStatus, "8000")){
            Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
        } else{
            // 支付宝返回的其他状态码代表支付失败
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    /** 支付或开票成功之后的处理
     *
     */
    private void paysucafter(){
        // 成功后去获取用户信息，更新Account单例
        AccountManager.getInstance().updateUserInfo(this, new AccountManager.ActionAfterUpdateUserInfo() {
            @Override
            public void doFailure() {
                et_invoiceMoneynum.setHint("可开额度---元");
            }

            @Override
            public void doIfAccountStatusCorrect() {

                if(AccountManager.getInstance().getUserInfo().getInvoiceAmount() != null){
                    String str = "可开额度 " + AccountManager.getInstance().getUserInfo().getInvoiceAmount().doubleValue() + "元";
                    et_invoiceMoneynum.setHint(hintToColor(str));
                }else{
                    et_invoiceMoneynum.setHint("可开额度---元");
                }

            }
        });

        // 显示数据全部重置
        et_invoiceHeader.setText("");
        et_invoiceContent.setText("");
        et_invoiceMoneynum.setText("");
        // Set explicitly because the watcher only updates moneynum when it is attached, and it is
        // detached unless the field has focus.
        moneynum = -1;
        et_receivePerson.setText("");
        et_receivePhone.setText("");
        et_detailAddress.setText("");
        tv_area.setText("");

        // This restores the same payment section and postage text that an empty amount shows,
        // matching the state after initViews.
        paySelectedbg.setVisibility(View.VISIBLE);
        String explain = "开票金额" + Constans.LOW_INVOICE_AMOUNT + "元起，不足" + Constans.FREE_EXPRESS_LOW_INVOICE_AMOUNT + "元，需支付";
        tv_moneyExplain.setText(hintToColorExplain(explain, Constans.INVOICE_EXPRESS_FEE +"元", "邮费"));
    }

    @Override
    public void onResume(){
        super.onResume();
        // Analytics resume and pause calls are paired in onResume and onPause for this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
