/*
 * Runs the recharge screen: it loads recharge tiers from the server, shows them in a grid, and
 * lets the user either pick a tier or type an amount, with the pay button's label showing what
 * will be paid and what will be credited. Three fields hold the state shared by the grid click
 * handler, the text watcher, the config callback and the post-payment reset: lastposition,
 * configId and rechargeConfigdata. The pay button posts either the typed amount or the selected
 * tier id to the Alipay or WeChat endpoint and hands the response to PaySelectUtils. Alipay
 * results return through aliPayResult and WeChat results through a local broadcast; on success,
 * paySucAfter resets the selection and refreshes the wallet balance. onCreate must build the views
 * before the config request starts, because its callback writes to the adapter, the button and the
 * dialog.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.RechargeGridAdapter;
import com.sysabex.pony.bean.AlipayInfoEntity;
import com.sysabex.pony.bean.RechargeConfigListEntity;
import com.sysabex.pony.bean.WeixinpayInfoEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.customview.MyGridView;
import com.sysabex.pony.customview.MyRadioGroup_Pay;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.PayResult;
import com.sysabex.pony.utils.PaySelectUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 充值页
 */
public class Act_Recharge extends BaseActivity implements PaySelectUtils.PaySelectListener {
    private ImageView returnbtn;
    private TextView titlebar;
    private TextView titleRight;
    private TextView balancetext;
    private MyGridView gridView;
    private MyRadioGroup_Pay myRadioGroup_pay;
    private EditText inputText;
    /**
     * Acts both as the pay trigger and as the live label of the form "充值X元得Y元".
     */
    private TextView rechargePayBtn;
    private TextView rechargeProtocol;
    /**
     * Grid index of the selected tier, or -1 before configs load or a tier is tapped; typing an
     * amount keeps this value so that clearing the input can restore that tier.
     */
    private int lastposition = -1;
    /**
     * Conf id sent as "configId" when no amount is typed; -1 means no tier is in effect, as when
     * the user types an amount.
     */
    private int configId = -1;

    private RechargeGridAdapter rechargeGridAdapter;
    /**
     * Stays null until a non-empty config list arrives; after that it holds the tiers sorted by
     * index, and the text watcher's band search treats them as ascending by recharge amount.
     */
    private RechargeConfigListEntity.Data.RechargeConfigEntity[] rechargeConfigdata = null;
    /**
     * Launches the SDK payments; for Alipay it reports back through aliPayResult because this
     * activity registers as its listener.
     */
    private PaySelectUtils paySelectUtils;

    /**
     * Shared by all three requests, which expose it through getDialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Binds the views and installs every listener; it must run before the network calls because
     * their callbacks use the adapter, the button and loadingDialog.
     */
    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("充值");

        titleRight = (TextView) findViewById(R.id.top_title_right);
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setText("充值历史");

        paySelectUtils = new PaySelectUtils(this);
        paySelectUtils.setPaySelectListener(this);
        balancetext = (TextView) findViewById(R.id.recharge_balancetext);
        // Shows the cached wallet value; only paySucAfter refreshes it later.
        balancetext.setText(AccountManager.getInstance().getUserInfo().getWallet());
        gridView = (MyGridView) findViewById(R.id.recharge_gridView);

        myRadioGroup_pay = (MyRadioGroup_Pay) findViewById(R.id.recharge_myradiogroup);
        //默认选择支付宝
        myRadioGroup_pay.setChecked(MyRadioGroup_Pay.PayMode.AliPay);
        inputText = (EditText) findViewById(R.id.recharge_edittext);
        rechargePayBtn = (TextView) findViewById(R.id.recharge_paybtn);
        rechargeProtocol = (TextView) findViewById(R.id.recharge_tvxieyi);
        rechargeGridAdapter = new RechargeGridAdapter(this);
        gridView.setAdapter(rechargeGridAdapter);
        loadingDialog = new LoadingDialog(Act_Recharge.this);

        // Highlights the tapped tier, restores the previously highlighted one, and makes the
        // tapped tier the active configId.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                RelativeLayout relabg = (RelativeLayout) view.findViewById(R.id.recharge_adapter_rela);
                TextView rechargegivemoneynum = (TextView) view.findViewById(R.id.recharge_adapter_givemoneynum);
                relabg.setBackgroundResource(R.drawable.recharge_selected_bg_shape);
                rechargegivemoneynum.setTextColor(getResources().getColor(R.color.white));

                // No earlier cell needs resetting when nothing was selected or the same cell was
                // tapped again.
                if (lastposition == -1 || lastposition == position) {

                } else {
                    RelativeLayout relabgLast = (RelativeLayout) parent.getChildAt(lastposition).findViewById(R.id.recharge_adapter_rela);
                    TextView rechargegivemoneynumLast = (TextView) parent.getChildAt(lastposition).findViewById(R.id.recharge_adapter_givemoneynum);
                    relabgLast.setBackgroundResource(R.drawable.recharge_noselected_bg_shape);
                    rechargegivemoneynumLast.setTextColor(getResources().getColor(R.color.textred));
                }
                RechargeConfigListEntity.Data.RechargeConfigEntity rechargeConfigEntity = (RechargeConfigListEntity.Data.RechargeConfigEntity) parent.getAdapter().getItem(position);
                configId = rechargeConfigEntity.getConfId();
                // This must be set before the input is cleared below, because clearing fires
                // onTextChanged with empty text, which re-highlights lastposition and reloads
                // configId from it.
                lastposition = position;
                rechargePayBtn.setText("充值" + rechargeConfigEntity.getRechargeAmount() + "元" + "得" + rechargeConfigEntity.getTotalAmount() + "元");

                //清空输入的金额
                if (!TextUtils.isEmpty(inputText.getText())) {
                    inputText.setText("");
                }


            }
        });

        // Recomputes the pay label on every edit; a typed amount overrides any tier, and an
        // emptied field gives the last tier back.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // The typed text is parsed as a whole number, and it is compared with the tier
                    // thresholds as a double.
                    int inputnum = Integer.parseInt(s.toString());
                    if (inputnum != 0) {
                        if (rechargeConfigdata != null && rechargeConfigdata.length > 0) {


                            //清选中
                            if (lastposition != -1) {
                                RelativeLayout relabg = (RelativeLayout) gridView.getChildAt(lastposition).findViewById(R.id.recharge_adapter_rela);
                                TextView rechargegivemoneynum = (TextView) gridView.getChildAt(lastposition).findViewById(R.id.recharge_adapter_givemoneynum);
                                relabg.setBackgroundResource(R.drawable.recharge_noselected_bg_shape);
                                rechargegivemoneynum.setTextColor(getResources().getColor(R.color.textred));
                                configId = -1;
                            }


                            //小于第0条 不赠送  大于最大 取最大的送数  其余取所在档位的送数
                            if (inputnum < rechargeConfigdata[0].getRechargeAmountDouble()) {
                                rechargePayBtn.setText("充值" + inputnum + "元" + "得" + inputnum + "元");
                            } else if (inputnum >= rechargeConfigdata[rechargeConfigdata.length - 1].getRechargeAmountDouble()) {
                                double totalmoneynum = inputnum + rechargeConfigdata[rechargeConfigdata.length - 1].getGiveAmountDouble();
                                // "######.##" drops trailing zeros and keeps at most two decimals,
                                // so 280.0 prints as "280" and 280.5 as "280.5".
                                DecimalFormat decimalFormat = new DecimalFormat("######.##");
                                rechargePayBtn.setText("充值" + inputnum + "元" + "得" + decimalFormat.format(totalmoneynum) + "元");
                            } else {
                                for (int j = 0; j < rechargeConfigdata.length - 1; j++) {
                                    if (inputnum >= rechargeConfigdata[j].getRechargeAmountDouble() && inputnum < rechargeConfigdata[j + 1].getRechargeAmountDouble()) {
                                        double totalmoneynum = inputnum + rechargeConfigdata[j].getGiveAmountDouble();
                                        DecimalFormat decimalFormat = new DecimalFormat("######.##");
                                        rechargePayBtn.setText("充值" + inputnum + "元" + "得" + decimalFormat.format(totalmoneynum) + "元");
                                    }
                                }
                            }
                        } else {
                            // With no tiers loaded there is no bonus to show, so the label falls
                            // back to the generic text.
                            rechargePayBtn.setText("立即充值");
                        }
                    } else {
                        // Clearing the field re-enters this method with empty text, which restores
                        // the last tier before the toast appears.
                        inputText.setText("");
                        Toast.makeText(Act_Recharge.this, "充值金额不能为0元", Toast.LENGTH_SHORT).show();
                    }
                } else {  //若输入为空  恢复上次选中的档位
                    if (rechargeConfigdata != null && rechargeConfigdata.length > 0) {
                        if (lastposition != -1) {
                            RelativeLayout relabg = (RelativeLayout) gridView.getChildAt(lastposition).findViewById(R.id.recharge_adapter_rela);
                            TextView rechargegivemoneynum = (TextView) gridView.getChildAt(lastposition).findViewById(R.id.recharge_adapter_givemoneynum);
                            relabg.setBackgroundResource(R.drawable.recharge_selected_bg_shape);
                            rechargegivemoneynum.setTextColor(getResources().getColor(R.color.white));
                            RechargeConfigListEntity.Data.RechargeConfigEntity rechargeConfigEntity = (RechargeConfigListEntity.Data.RechargeConfigEntity) gridView.getAdapter().getItem(lastposition);
                            configId = rechargeConfigEntity.getConfId();
                            rechargePayBtn.setText("充值" + rechargeConfigEntity.getRechargeAmount() + "元" + "得" + rechargeConfigEntity.getTotalAmount() + "元");
                        }
                    } else {
                        rechargePayBtn.setText("立即充值");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // With tiers loaded, the call goes straight to payment, and the payment methods themselves
        // reject the case where there is neither input nor configId; with no tiers, a typed amount
        // is required first.
        rechargePayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rechargeConfigdata != null && rechargeConfigdata.length > 0) {
                    //有配置
                    switch (myRadioGroup_pay.getCheckedMode()) {
                        case AliPay:
                            getAlipayData();
                            break;
                        case WxPay:
                            getWeixinpayData();
                            break;
                        default:
                            Toast.makeText(Act_Recharge.this, "未获取到支付方式，请重新选择。", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    //没有配置  按输入值充值
                    if (!TextUtils.isEmpty(inputText.getText().toString())) {
                        switch (myRadioGroup_pay.getCheckedMode()) {
                            case AliPay:
                                getAlipayData();
                                break;
                            case WxPay:
                                getWeixinpayData();
                                break;
                            default:
                                Toast.makeText(Act_Recharge.this, "未获取到支付方式，请重新选择。", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {
                        Toast.makeText(Act_Recharge.this, "请输入充值金额。", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });
        rechargeProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebViewActivity reads the page address from the "key_url" extra.
                Bundle bundle = new Bundle();
                bundle.putString("key_url", URLConstant.URL_RECHARGE);
                JumpActControl.jumpActivity(Act_Recharge.this, "WebViewActivity", bundle);
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_recharge);
        initViews();
        // The config request may finish after registerBroadcast; the two do not depend on each
        // other.
        getRechargeConfigData();
        registerBroadcast();
    }

    //获取充值配置数据
    private void getRechargeConfigData() {
        // Fetches this user's tiers, then sorts them, fills the grid and selects the first tier by
        // default.
        HashMap<String, String> rechargeConfigparam = new HashMap<>();
        rechargeConfigparam.put("userId", AccountManager.getInstance().getUserId());

        HttpRequestManager.postRequest(URLConstant.RECHARGE_CONFIG_LIST, rechargeConfigparam, new NetWorkCallBack<RechargeConfigListEntity>(RechargeConfigListEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorType, String errorCode, String message) {
                Toast.makeText(Act_Recharge.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(RechargeConfigListEntity response) {
                RechargeConfigListEntity.Data.RechargeConfigEntity[] list = response.getData().getConfigs();

                // A null list resets the label, while an empty list leaves the screen unchanged
                // and rechargeConfigdata stays null.
                if (list != null) {
                    if (list.length > 0) {
                        //设置默认  初始化值
                        lastposition = 0;
                        //按索引排序
                        int size = list.length;
                        // In-place exchange sort by ascending getIndex: for indexes [3,1,2], the
                        // first pass swaps to [1,3,2] and the second to [1,2,3].
                        for (int i = 0; i < size - 1; i++) {
                            for (int j = i + 1; j < size; j++) {
                                if (list[i].getIndex() > list[j].getIndex()) {
                                    RechargeConfigListEntity.Data.RechargeConfigEntity myconfig = list[i];
                                    list[i] = list[j];
                                    list[j] = myconfig;
                                }
                            }
                        }
                        // The old items are cleared first so that a repeated load replaces the
                        // tiers instead of adding to them.
                        rechargeGridAdapter.clearData();
                        rechargeGridAdapter.addItems(list);
                        rechargeConfigdata = list;
                        //默认第一个  传id
                        configId = list[0].getConfId();
                        rechargePayBtn.setText("充值" + list[0].getRechargeAmount() + "元" + "得" + list[0].getTotalAmount() + "元");
                    }
                } else {
                    rechargePayBtn.setText("立即充值");
                }
            }
        });
    }

    //支付宝
    private void getAlipayData() {
        // Builds the Alipay order request; a typed amount takes precedence over a selected tier,
        // and only one of the two keys is sent.
        HashMap<String, String> alipayparam = new HashMap<>();
        alipayparam.put("userId", AccountManager.getInstance().getUserId());
        //都为空
        if (TextUtils.isEmpty(inputText.getText().toString()) && configId == -1) {
            Toast.makeText(Act_Recharge.this, "充值信息获取失败", Toast.LENGTH_SHORT).show();
        } else {
            if (!TextUtils.isEmpty(inputText.getText().toString())) { //按输入的数传
                // The raw field text is sent, so the server receives exactly what the user typed.
                alipayparam.put("inputAmount", inputText.getText().toString());
            } else { //传id进去
                alipayparam.put("configId", configId + "");
            }

            HttpRequestManager.postRequest(URLConstant.ALI_RECHARGE, alipayparam, new NetWorkCallBack<AlipayInfoEntity>(AlipayInfoEntity.class) {
                @Override
                public Dialog getDialog() {
                    return loadingDialog;
                }

                @Override
                public void doFailure(int errorType, String errorCode, String message) {
                    Toast.makeText(Act_Recharge.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void doSuccess(AlipayInfoEntity response) {
                    // The order data goes to the SDK, and the outcome returns later through
                    // aliPayResult.
                    paySelectUtils.alipay(response);
                }
            });
        }


    }

    //微信
    private void getWeixinpayData() {
        // Same selection rules as getAlipayData, but for the WeChat order endpoint.
        HashMap<String, String> weixinpayParam = new HashMap<>();
        weixinpayParam.put("userId", AccountManager.getInstance().getUserId());
        //都为空
        if (TextUtils.isEmpty(inputText.getText().toString()) && configId == -1) {
            Toast.makeText(Act_Recharge.this, "充值信息获取失败", Toast.LENGTH_SHORT).show();
        } else {

            if (!TextUtils.isEmpty(inputText.getText().toString())) {

                weixinpayParam.put("inputAmount", inputText.getText().toString());
            } else { //传id进去
                weixinpayParam.put("configId", configId + "");
            }

            HttpRequestManager.postRequest(URLConstant.WEIXIN_RECHARGE, weixinpayParam, new NetWorkCallBack<WeixinpayInfoEntity>(WeixinpayInfoEntity.class) {
                @Override
                public Dialog getDialog() {
                    return loadingDialog;
                }

                @Override
                public void doFailure(int errorType, String errorCode, String message) {
                    Toast.makeText(Act_Recharge.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void doSuccess(WeixinpayInfoEntity response) {
                    // The WeChat result does not come back here; it arrives as a local broadcast
                    // handled by broadcastReceiver.
                    paySelectUtils.weixinpay(response.getData().getPayParas(), 1);
                }
            });
        }
    }

    @Override
    public void aliPayResult(PayResult payResult) {
        String resultStatus = payResult.getResultStatus();
        // resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            //刷新钱包信息
            paySucAfter();
            Toast.makeText(Act_Recharge.this, "充值成功", Toast.LENGTH_SHORT).show();
        } else {
            // 8000 结果确认中
            if (TextUtils.equals(resultStatus, "8000")) {
                Toast.makeText(Act_Recharge.this, "充值结果确认中", Toast.LENGTH_SHORT).show();
            } else {
                // Any status other than 9000 or 8000 is reported as a failure, and the screen
                // state stays as it was.
                Toast.makeText(Act_Recharge.this, "充值失败", Toast.LENGTH_SHORT).show();
                // 其他值均判断为支付失败
            }
        }
    }

    private void paySucAfter() {
        // The grid is bound again, which gives every tier but the first its unselected look, and
        // lastposition is set back to 0 before the input is cleared. The clear fires
        // onTextChanged, which then re-selects and highlights the first tier along with its
        // configId.
        rechargeGridAdapter.notifyDataSetChanged();
        lastposition = 0;
        inputText.setText("");
        //刷新钱包信息
        AccountManager.getInstance().updateUserInfo(Act_Recharge.this, new AccountManager.ActionAfterUpdateUserInfo() {
            @Override
            public void doIfAccountStatusCorrect() {
                //更新余额显示
                balancetext.setText(AccountManager.getInstance().getUserInfo().getWallet());
            }

            // If the refresh fails, the old balance stays on screen.
            @Override
            public void doFailure() {

            }
        });
    }

    /**
     * The receiver stays registered from onCreate until onDestroy; the action string must match
     * the one used by whatever sends the WeChat result.
     */
    private void registerBroadcast() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("com.wxcallbak.Act_Recharge");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 微信支付回调处理
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 1, which matches no known code and so ends in the
            // "status error" message.
            int wxErrcode = intent.getIntExtra("wx_errcode", 1);
            switch (wxErrcode) {
                case -2:
                    Toast.makeText(Act_Recharge.this, "取消充值", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(Act_Recharge.this, "充值失败", Toast.LENGTH_SHORT).show();
                    break;
                // Zero is the only code that counts as success and resets the form and the
                // balance.
                case 0:
                    paySucAfter();
                    Toast.makeText(Act_Recharge.this, "充值成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(Act_Recharge.this, "充值状态错误，请刷新后查看", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This pairs with registerBroadcast in onCreate, so no result is delivered to a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    public void onTitleViewClick(View view) {
        finish();
    }

    //充值记录
    public void onTitleRightClick(View v) {
        // The history screen is opened with no extras.
        JumpActControl.jumpActivity(Act_Recharge.this, "RechargeHistoryActivity", null);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause called in pairs for each visible
        // period.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
