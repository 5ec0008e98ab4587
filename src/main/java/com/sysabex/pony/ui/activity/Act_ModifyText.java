/*
 * Edits the user's nickname. The launching intent may pass the current name under oldstring, which
 * fills the field with the cursor at its end. Saving posts userId and the trimmed name to
 * ACCOUNT_USER_CHANGE and closes the screen on success, while a failure shows the server message
 * and keeps it open.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.network.BaseEntity;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.ui.dialog.LoadingDialog;
import com.sysabex.pony.utils.AccountManager;

import java.util.HashMap;

public class Act_ModifyText extends BaseActivity {

    private ImageView returnbtn;
    private TextView titlebar;
    private EditText editText;
    private TextView titleright;
    /**
     * Starts empty so the comparison in onTitleRightClick has a value when no extras arrive.
     * Bundle.getString still sets it to null when extras exist without the key, and then any text
     * counts as changed.
     */
    private String oldString = "";
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_modifytext);
        initViews();
    }


    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            oldString = bundle.getString("oldstring");
        }
        loadingDialog = new LoadingDialog(this);
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("修改昵称");
        titleright = (TextView) findViewById(R.id.top_title_right);
        titleright.setVisibility(View.VISIBLE);
        titleright.setTextColor(getResources().getColor(R.color.myorange));
        titleright.setText("保存");

        editText = (EditText) findViewById(R.id.textpersoninfo_edit);

        editText.setText(oldString);
        // Places the cursor after the prefilled text.
        editText.setSelection(editText.getText().length());
        editText.setHint("请输入昵称");
    }

    public void onTitleRightClick(View v) {
        String modifystr = editText.getText().toString().trim();

        // Empty input (spaces only included) is rejected, and unchanged input closes without a
        // request. Both checks use the trimmed text that the request sends.
        if (!TextUtils.isEmpty(modifystr)) {
            if (!modifystr.equals(oldString)) {
                submitModifytext();
            } else {
                finish();
            }
        } else {
            Toast.makeText(this, "修改昵称不能为空", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Closes without sending anything.
     */
    public void onTitleViewClick(View v) {
        finish();
    }

    private void submitModifytext() {

        HashMap<String, String> modifyparam = new HashMap<>();
        modifyparam.put("userId", AccountManager.getInstance().getUserId());
        // Reads the field again with the same trim, so the value sent equals the one checked in
        // onTitleRightClick.
        modifyparam.put("nickName", editText.getText().toString().trim());
        HttpRequestManager.postRequest(URLConstant.ACCOUNT_USER_CHANGE, modifyparam, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorType, String errorCode, String errorMessage) {
                Toast.makeText(Act_ModifyText.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(BaseEntity head) {
                // Closes only on success, so after a failure the edited text stays in place for
                // another try.
                Act_ModifyText.this.finish();
            }
        });
    }

    //是否是有效的昵称
    private boolean isRightNickName(String nickName) {
        // All-digit names such as 12345 are rejected first. Other names need 4 to 15 characters
        // drawn from the CJK range, ASCII letters, digits and commas, so pony1 passes and abc
        // fails.
        if (nickName.matches("\\d+")) {
            return false;
        } else {
            return nickName.matches("[\\u4e00-\\u9fa5,a-z,A-Z,0-9]{4,15}");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page resume and pause to the Umeng analytics agent, paired with the call in
        // onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
