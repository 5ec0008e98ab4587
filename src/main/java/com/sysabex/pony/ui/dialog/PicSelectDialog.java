/*
 * A bottom action sheet for choosing where a picture comes from: camera, local album or cancel.
 * onCreate inflates the layout, wires the three buttons to this dialog's onClick and pins the
 * window to the bottom of the screen. A click on camera or album first calls the matching method
 * of the optional OnPicSelectClickListener and then dismisses. Cancel only dismisses.
 */
package com.sysabex.pony.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sysabex.pony.R;

/**
 * @Description:头像选择界面
 */
public class PicSelectDialog extends Dialog implements View.OnClickListener {
    //拍照
    private TextView fromCamerabtn;
    //本地相册
    private TextView frompicturebtn;
    //取消
    private TextView cameracancelbtn;
    /**
     * Only the ActionSheetDialogStyle theme is set here; the buttons are looked up later, in
     * onCreate.
     */
    public PicSelectDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
    }
    /**
     * Must run after setContentView, because the three ids are looked up inside dialog_pic_select.
     */
    private void initViews() {
        fromCamerabtn = (TextView) findViewById(R.id.fromcamerabtn);
        frompicturebtn = (TextView) findViewById(R.id.frompicturebtn);
        cameracancelbtn = (TextView) findViewById(R.id.cameracancelbtn);
        fromCamerabtn.setOnClickListener(this);
        frompicturebtn.setOnClickListener(this);
        cameracancelbtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_pic_select);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews();
        // The window is placed at the bottom, full width, with content height. With BOTTOM
        // gravity, y = 20 lifts it 20 pixels above the bottom edge.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 20;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Optional; while it is null, the camera and album taps only close the dialog.
     */
    private OnPicSelectClickListener onPicSelectClickListener = null;
    public void setOnPicSelectClickListener(OnPicSelectClickListener onPicSelectClickListener) {
        this.onPicSelectClickListener = onPicSelectClickListener;
    }

    public interface OnPicSelectClickListener {
        void onFromCameraClick();
        void onFromPictureClick();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The callback runs before dismiss, so the listener is called while the dialog is
            // still showing.
            case R.id.fromcamerabtn:
                if(onPicSelectClickListener!=null) {
                    onPicSelectClickListener.onFromCameraClick();
                }
                dismiss();
                break;
            case R.id.frompicturebtn:
                if(onPicSelectClickListener!=null) {
                    onPicSelectClickListener.onFromPictureClick();
                }
                dismiss();
                break;
            case R.id.cameracancelbtn:
                dismiss();
                break;
            default:
                break;
        }
    }
}
