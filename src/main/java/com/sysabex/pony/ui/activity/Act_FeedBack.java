/*
 * Lets a user write and submit feedback text, keeping an unsent draft between visits. The draft is
 * read from AccountManager when the screen is built, and it is saved again when the user leaves by
 * the title back button or the back key, but only if the text changed. A text watcher keeps a live
 * character count and removes characters that isEmojiCharacter flags. Submitting requires a
 * logged-in account and non-empty text; a successful post clears the stored draft and closes the
 * screen.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class Act_FeedBack extends BaseActivity {
    private ImageView returnbtn;
    private TextView titlebar;
    private TextView submitbtn;
    private EditText feedinputet;
    private LoadingDialog dialog;
    private TextView textnumtv;

    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);

        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("意见反馈");

        submitbtn = (TextView) findViewById(R.id.feedback_submitbtn);

        feedinputet = (EditText) findViewById(R.id.feedback_edittext);

        textnumtv = (TextView) findViewById(R.id.feedback_textnum);

        // Restores the saved draft, updates the counter to match, and moves the cursor to the end
        // of the text.
        String feedbackText = AccountManager.getInstance().getFeedback();
        if (!TextUtils.isEmpty(feedbackText)) {
            feedinputet.setText(feedbackText);
            textnumtv.setText(feedbackText.length() + "");
            feedinputet.setSelection(feedbackText.length());
        }

        dialog = new LoadingDialog(this);
        feedinputet.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts Java chars, so a character stored as a surrogate pair adds two to the
                // count.
                int num = feedinputet.getText().toString().length();
                textnumtv.setText("" + num);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks only the character just before the cursor, and only when its index is
                // above 0, so the very first character of the text is never checked.
                int index = feedinputet.getSelectionEnd() - 1;
                if (index > 0) {
                    char last = s.charAt(index);
                    if (isEmojiCharacter(last)) {
                        Editable edit = feedinputet.getText();
                        // Deletes the flagged character and the one before it, two chars in all,
                        // which matches how a surrogate pair is stored; the deletion fires the
                        // watcher again with a new cursor position.
                        edit.delete(index - 1, index + 1);
                        Toast.makeText(Act_FeedBack.this, "不支持输入表情符号", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        submitbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Users who are not logged in are sent to the login screen, and their text stays
                // in the box.
                if (AccountManager.getInstance().isLogined()) {
                    if (!TextUtils.isEmpty(feedinputet.getText().toString())) {
                        submitfeedback();
                    } else {
                        Toast.makeText(Act_FeedBack.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(Act_FeedBack.this, Act_Login.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void submitfeedback() {
        HashMap<String,String> feedbackparam = new HashMap<>();
        // The user id and the full text are sent as form fields.
        feedbackparam.put("userId", AccountManager.getInstance().getUserId());
        feedbackparam.put("content", feedinputet.getText().toString());

        HttpRequestManager.postRequest(URLConstant.FEED_BACK, feedbackparam, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return dialog;
            }

            @Override
            public void doFailure(int code, String errorcode, String message) {
                Toast.makeText(Act_FeedBack.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                // Clears the draft before finishing, so the back-navigation saving paths never run
                // on a successful submit.
                AccountManager.getInstance().clearFeedback();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_feedback);
        initViews();
    }

    public void onTitleViewClick(View v) {
        String storeStr = AccountManager.getInstance().getFeedback();
        String editStr = feedinputet.getText().toString();
        // The draft is written only when it differs from the stored one; an emptied box therefore
        // stores an empty string.
        if(!editStr.equals(storeStr)){
            AccountManager.getInstance().storeFeedBack(feedinputet.getText().toString());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        String storeStr = AccountManager.getInstance().getFeedback();
        String editStr = feedinputet.getText().toString();
        if(!editStr.equals(storeStr)){
            AccountManager.getInstance().storeFeedBack(feedinputet.getText().toString());
        }
        finish();
    }

    /**
     * Returns true for any char outside the allowed ranges: control chars other than tab, LF and
     * CR, the surrogate range 0xD800 to 0xDFFF, and 0xFFFE and 0xFFFF. A char never exceeds
     * 0xFFFF, so the last range never matches, and supplementary characters such as most emoji are
     * caught through their surrogate halves.
     */
    public boolean isEmojiCharacter(char codePoint) {
        return !((codePoint ==0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
