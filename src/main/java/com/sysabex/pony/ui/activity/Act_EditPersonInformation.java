/*
 * Shows the signed-in user's portrait, nickname, sex and mobile number, and lets the user change
 * the portrait or sex, open a separate nickname editor, or log out. Each onStart asks
 * AccountManager to refresh the account and, on success, redraws the fields from the cached user.
 * Successful portrait and sex uploads call onStart again, so the screen reloads from the server. A
 * new portrait goes from the camera or gallery to the system crop activity, then through
 * onActivityResult, setImageToHeadView and uploadHeadimage, linked by three request codes. One
 * LoadingDialog is passed to the account refresh and to every POST callback.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.PonyTripApplication;
import com.sysabex.pony.R;
import com.sysabex.pony.bean.ProvinceBean;
import com.sysabex.pony.bean.UserInfoEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.customview.CircleImageView;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.ui.dialog.PicSelectDialog;
import com.sysabex.pony.utils.AccountManager;
import com.sysabex.pony.utils.CommonUtils;
import com.sysabex.pony.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

public class Act_EditPersonInformation extends BaseActivity implements View.OnClickListener, PicSelectDialog.OnPicSelectClickListener {
    private ImageView returnbtn;
    private TextView titlebar;
    private RelativeLayout editHeadImgbtn;
    private CircleImageView headImg;
    private RelativeLayout editNickNamebtn;
    private LoadingDialog loadingDialog;
    private PicSelectDialog picSelectDialog;
    private TextView nickname;
    private TextView logoutbtn;
    private TextView sex;
    private TextView phone;
    private RelativeLayout editSexbtn;
    private OptionsPickerView pvOptions_Sex;
    /**
     * Picker entries for the sex option: filled once in initSexOptionPicker, and the selected
     * entry's name is what gets sent to the server.
     */
    private List<ProvinceBean> sexList = new ArrayList<>();

    /**
     * Must run after setContentView, since every field is looked up in that layout; the nickname,
     * sex and logout rows report their clicks to onClick below.
     */
    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);

        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("编辑资料");
        loadingDialog = new LoadingDialog(this);

        picSelectDialog = new PicSelectDialog(this);
        picSelectDialog.setOnPicSelectClickListener(this);
        editHeadImgbtn = (RelativeLayout) findViewById(R.id.edit_information_headimgbg);
        editHeadImgbtn.setOnClickListener(this);
        headImg = (CircleImageView) findViewById(R.id.edit_information_headimg);
        editNickNamebtn = (RelativeLayout) findViewById(R.id.edit_information_nicknamebg);
        editNickNamebtn.setOnClickListener(this);
        nickname = (TextView) findViewById(R.id.edit_information_nicknametext);
        editSexbtn = (RelativeLayout) findViewById(R.id.edit_information_sexbg);
        editSexbtn.setOnClickListener(this);
        sex = (TextView) findViewById(R.id.edit_information_sextext);
        phone = (TextView) findViewById(R.id.edit_information_cellphonetext);

        logoutbtn = (TextView) findViewById(R.id.edit_information_logoutbtn);
        logoutbtn.setOnClickListener(this);
    }

    /**
     * Fills the views from a user object; called only after AccountManager reports that the
     * refresh succeeded.
     */
    private void updateViews(UserInfoEntity.Data.User user) {
        String urlhead = user.getPortrait();
        if (!TextUtils.isEmpty(urlhead)) {
            // The portrait field holds a path relative to the server, so it is prefixed with
            // BASE_URL before loading.
            String picurl = URLConstant.BASE_URL + urlhead;

            // The image loads asynchronously; on error or cancel nothing happens and the previous
            // portrait stays.
            x.image().loadDrawable(picurl, null, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    headImg.setImageDrawable(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cancelledException) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

        nickname.setText(user.getNickName());

        // An empty sex value shows a "please choose" prompt instead of a blank row.
        if (TextUtils.isEmpty(user.getSex())) {
            sex.setText("请选择");
        } else {
            sex.setText(user.getSex());
        }


        if(!TextUtils.isEmpty(user.getMobile())){
            // hide the middle four digits of an 11-digit mobile number
            if(user.getMobile().length() == 11){
                // Characters 3 to 6 are replaced, so for example "12345678901" displays as
                // "123****8901"; numbers of any other length are shown unmasked.
                StringBuffer buffer = new StringBuffer(user.getMobile());
                buffer.replace(3,7,"****");
                phone.setText(buffer.toString());
            }else{
                phone.setText(user.getMobile());
            }
        }else{
            // With no mobile number on record, a placeholder dash string is shown.
            phone.setText("---");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editpersoninformation);
        initViews();
        // The picker is built after initViews so the loading dialog already exists when a
        // selection triggers submitModifytext.
        initSexOptionPicker();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including on return from the nickname editor,
        // so edits made there show up here.
        AccountManager.getInstance().updateUserInfo(this, loadingDialog, new AccountManager.ActionAfterUpdateUserInfo() {
            @Override
            public void doFailure() {
                Toast.makeText(Act_EditPersonInformation.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doIfAccountStatusCorrect() {
                // Reads the cached user again instead of relying on an earlier copy, because the
                // refresh has just replaced it.
                updateViews(AccountManager.getInstance().getUserInfo());
            }
        });
    }

    /**
     * Request codes that onActivityResult uses to tell which step of the portrait flow has
     * returned.
     */
    private static final int CODE_GALLERY_REQUEST = 176;
    private static final int CODE_CAMERA_REQUEST = 177;
    private static final int CODE_RESULT_REQUEST = 178;

    /**
     * Size in pixels of the square bitmap requested from the crop activity.
     */
    private static int output_X = 240;
    private static int output_Y = 240;
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";

    /**
     * Asks the camera to write the photo to FileUtils' default file, but only when external
     * storage is present; without it the camera gets no output target.
     */
    private void choseHeadImageFromCameraCapture() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (CommonUtils.hasSdcard()) {
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(FileUtils.getDefaultFile()));
        }
        // The CODE_CAMERA_REQUEST branch of onActivityResult crops from that same default file.
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }

    /**
     * Opens an image picker; the chosen image's URI comes back in the result intent's data.
     */
    private void choseHeadImageFromGallery() {
        Intent intentFromGallery = new Intent();

        intentFromGallery.setType("image/*");
        intentFromGallery.setAction(Intent.ACTION_PICK);
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }

    /**
     * Starts the system crop action with a 1:1 aspect and a 240x240 output.
     */
    public void cropRawPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);

        // Asks for the cropped bitmap inline under the "data" extra, which setImageToHeadView and
        // uploadHeadimage read.
        intent.putExtra("return-data", true);

        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /**
     * Sends the cropped bitmap as a multipart byte field named "file", together with the user id.
     */
    private void uploadHeadimage(Intent picIntent){
        if (picIntent != null) {
            Bundle extras = picIntent.getExtras();
            if (extras != null) {
                // Same "data" extra that setImageToHeadView already checked for null.
                Bitmap photo = (Bitmap) extras.getParcelable("data");

                byte[] bitmapBytes = CommonUtils.getBitmapByte(photo);

                HashMap<String,String> postparams = new HashMap<>();
                postparams.put("userId", AccountManager.getInstance().getUserId());

                HashMap<String,byte[]> postbytearr = new HashMap<>();
                postbytearr.put("file",bitmapBytes);

                HttpRequestManager.postRequest(null, URLConstant.ACCOUNT_USER_HEADIMG_CHANGE, postparams, null, postbytearr, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int code, String errorcode, String message) {
                        Toast.makeText(Act_EditPersonInformation.this, message,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doSuccess(BaseEntity entity) {
                        // Re-runs the account refresh so the new portrait URL is fetched and
                        // drawn.
                        onStart();
                    }
                });
            }
        }
    }

    /**
     * Entered only for crop results; a missing extras bundle or a null bitmap stops the flow
     * before anything is uploaded.
     */
    private void setImageToHeadView(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bitmap photo = (Bitmap) extras.getParcelable("data");
            if (photo != null) {
                Drawable drawable = new BitmapDrawable(photo);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try{
                    photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }catch(OutOfMemoryError error){
                    //直接取原图即可，跳出
                }
                // The whole intent is passed on, so uploadHeadimage reads the bitmap from the
                // extras a second time.
                uploadHeadimage(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancel at any step shows a toast and ends the portrait flow, and super is not called
        // in that case.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(getApplication(), "取消", Toast.LENGTH_LONG).show();
        } else {
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    // Gallery result: crop the picked image's URI.
                    cropRawPhoto(intent.getData());

                    break;
                case CODE_CAMERA_REQUEST:

                    // Camera result: crop the file the camera was told to write to.
                    cropRawPhoto(Uri.fromFile(FileUtils.getDefaultFile()));
                    break;
                case CODE_RESULT_REQUEST:
                    // After setImageToHeadView, control falls into default, which only breaks.
                    if (intent != null) {
                        setImageToHeadView(intent);
                    }
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onTitleViewClick(View view) {
        finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_information_headimgbg:
                picSelectDialog.show();
                break;
            case R.id.edit_information_nicknamebg:
                Bundle bundle = new Bundle();
                // The current nickname is passed under "oldstring" so the editor can start from
                // it.
                bundle.putString("oldstring", AccountManager.getInstance().getUserInfo().getNickName());
                JumpActControl.jumpActivity(this, "ModifyTextActivity", bundle);
                break;
            case R.id.edit_information_sexbg:
                pvOptions_Sex.show();
                break;
            case R.id.edit_information_logoutbtn:
                logout();
                break;
        }
    }

    @Override
    public void onFromCameraClick() {
        choseHeadImageFromCameraCapture();
    }

    @Override
    public void onFromPictureClick() {
        choseHeadImageFromGallery();
    }

    /**
     * Posts only the sex field for the current user; on success onStart reloads the shown values.
     */
    private void submitModifytext(String sex) {
        HashMap<String, String> modifyparam = new HashMap<>();
        modifyparam.put("userId", AccountManager.getInstance().getUserId());
        modifyparam.put("sex", sex);
        HttpRequestManager.postRequest(URLConstant.ACCOUNT_USER_CHANGE, modifyparam, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int code, String errorcode, String message) {
                Toast.makeText(Act_EditPersonInformation.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                onStart();
            }
        });
    }

    public void logout() {
        final String userid = AccountManager.getInstance().getUserId();
        // With no stored user id, no request is made and the button does nothing.
        if (!TextUtils.isEmpty(userid)) {
            HashMap<String, String> parameterHashMap = new HashMap<>();
            parameterHashMap.put("userId",userid);
            HttpRequestManager.postRequest( URLConstant.ACCOUNT_LOGOUT, parameterHashMap, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                @Override
                public Dialog getDialog() {
                    return loadingDialog;
                }

                @Override
                public void doFailure(int code, String errorcode, String message) {
                    // Toasts here use the activity the application reports as current rather than
                    // this one.
                    Toast.makeText(PonyTripApplication.getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void doSuccess(BaseEntity entity) {
                    // Local account data and search history are cleared only after the server
                    // confirms the logout, and then Act_Main opens with isDismissDrawer set.
                    AccountManager.getInstance().clearUserInfo();
                    AccountManager.getInstance().clearSearchHistory();
                    Intent intent = new Intent(Act_EditPersonInformation.this, Act_Main.class);
                    intent.putExtra("isDismissDrawer", true);
                    startActivity(intent);
                    Toast.makeText(PonyTripApplication.getCurrentActivity(), entity.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    private void initSexOptionPicker() {
        // Ids 1 and 2 with the two sex labels; the id is never read here, and the picker starts on
        // index 0.
        sexList.add(new ProvinceBean(Long.parseLong(1+""), "男", ""));
        sexList.add(new ProvinceBean(Long.parseLong(2+""), "女", ""));
        pvOptions_Sex = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the index chosen in the single-column picker; the other two columns
                // are unused because setPicker gets null for them.
                submitModifytext(sexList.get(options1).getName());
            }
        }).setSubmitText("确定").setCancelText("取消").setSubCalSize(18).setLineSpacingMultiplier(1.8F).setDividerColor(getResources().getColor(R.color.themefengegray)).setTextColorCenter(Color.BLACK).setContentTextSize(20).setSelectOptions(0, 0, 0).isDialog(false).build();
        pvOptions_Sex.setPicker(sexList, null, null);
    }

    public void onResume() {
        super.onResume();
        // Analytics session tracking: onResume and onPause must be called in pairs on every
        // screen.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
