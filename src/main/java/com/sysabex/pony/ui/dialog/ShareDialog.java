/*
 * A bottom share sheet with six share targets and a cancel button. After onCreate inflates
 * dialog_share_view, every button sends its clicks to this dialog's onClick. That method turns the
 * clicked id into a ShareMode, hands it to the optional OnShareClickListener and then always
 * dismisses. Cancel maps to no mode, so it only closes the sheet.
 */
package com.sysabex.pony.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysabex.pony.R;

/**
 * @Description:分享dialog
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * The six share targets are LinearLayouts and cancel is a TextView; these casts must match the
     * view types in dialog_share_view.
     */
    private LinearLayout wxbtn;
    private LinearLayout wxCirlebtn;
    private LinearLayout qqbtn;
    private LinearLayout wbbtn;
    private LinearLayout qqzonebtn;
    private LinearLayout smsbtn;
    private TextView canclebtn;

    /**
     * Only the theme is chosen here; the views exist only after onCreate.
     */
    public ShareDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
    }

    private void initViews() {
        wxbtn = (LinearLayout) findViewById(R.id.share_dialog_wxbtn);
        wxbtn.setOnClickListener(this);
        wxCirlebtn = (LinearLayout) findViewById(R.id.share_dialog_wxcirlebtn);
        wxCirlebtn.setOnClickListener(this);
        qqbtn = (LinearLayout) findViewById(R.id.share_dialog_qqbtn);
        qqbtn.setOnClickListener(this);
        qqzonebtn = (LinearLayout) findViewById(R.id.share_dialog_qqzonebtn);
        qqzonebtn.setOnClickListener(this);
        wbbtn = (LinearLayout) findViewById(R.id.share_dialog_wbbtn);
        wbbtn.setOnClickListener(this);
        smsbtn = (LinearLayout) findViewById(R.id.share_dialog_smsbtn);
        smsbtn.setOnClickListener(this);
        canclebtn = (TextView) findViewById(R.id.share_dialog_cancle);
        canclebtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_share_view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews();
        // Same bottom placement as an action sheet: full width and content height, with no
        // vertical offset.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Optional; while it is null, a tap on any share target just closes the sheet.
     */
    private OnShareClickListener onShareClickListener = null;

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    public interface OnShareClickListener {
        void onShareClick(ShareMode shareMode);
    }

    @Override
    public void onClick(View view) {
        // Each share id maps to exactly one ShareMode. The cancel id and unknown ids fall to
        // default. The dismiss after the switch runs for every click: for example, a tap on
        // share_dialog_qqbtn calls onShareClick(QQ) and then closes the sheet.
        switch (view.getId()) {
            case R.id.share_dialog_wxcirlebtn:
                if (onShareClickListener != null) {
                    onShareClickListener.onShareClick(ShareMode.WXCIRCLE);
                }
                break;
            case R.id.share_dialog_wxbtn:
                if (onShareClickListener != null) {
                    onShareClickListener.onShareClick(ShareMode.WX);
                }
                break;
            case R.id.share_dialog_qqbtn:
                if (onShareClickListener != null) {
                    onShareClickListener.onShareClick(ShareMode.QQ);
                }
                break;
            case R.id.share_dialog_wbbtn:
                if (onShareClickListener != null) {
                    onShareClickListener.onShareClick(ShareMode.WB);
                }
                break;
            case R.id.share_dialog_qqzonebtn:
                if (onShareClickListener != null) {
                    onShareClickListener.onShareClick(ShareMode.QQZone);
                }
                break;
            case R.id.share_dialog_smsbtn:
                if (onShareClickListener != null) {
                    onShareClickListener.onShareClick(ShareMode.SMS);
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * @Description:分享方式
     */
    public enum ShareMode {
        WX, WXCIRCLE, QQ, QQZone, WB, SMS
    }
}
