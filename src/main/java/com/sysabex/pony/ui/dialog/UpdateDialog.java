/*
 * An app update prompt built on AlertDialog that shows the new version name and its prompt text
 * from an UpdateAppEntity. Callers set the data with setData, and optionally a listener, before
 * showing it. The dialog cannot be cancelled, so it closes only through its update or close
 * button. Either button dismisses and then reports onConfirm or onCanceled.
 */
package com.sysabex.pony.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sysabex.pony.R;
import com.sysabex.pony.bean.UpdateAppEntity;

public class UpdateDialog extends AlertDialog {
    private TextView btn_close;
    private TextView btn_update;
    private TextView tv_reason;
    private TextView tv_version;
    /**
     * Must be set before the dialog is shown, because onStart reads getData().getApp() from it
     * without a null check.
     */
    private UpdateAppEntity mData;

    public UpdateDialog(Context context) {
        super(context);
    }


    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_updateview);
        btn_close = (TextView) findViewById(R.id.btn_close);
        btn_update = (TextView) findViewById(R.id.btn_update);
        tv_reason = (TextView)findViewById(R.id.tv_update_reason);
        tv_version = (TextView)findViewById(R.id.tv_update_version);
        // Back presses and outside taps do not close it; only the two buttons do.
        setCancelable(false);

    }

    @Override
    protected void onStart() {
        super.onStart();
        tv_version.setText("新版本："+mData.getData().getApp().getVersionName());
        tv_reason.setText(mData.getData().getApp().getPrompt());
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told, so the listener runs with
                // the dialog already closing.
                if (isShowing()) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onCanceled();
                }
            }
        });
    }

    public void setData(UpdateAppEntity data) {
        this.mData = data;
    }


    /**
     * Optional; when it is null, either button just closes the dialog.
     */
    private OnDialogListener listener = null;

    public interface OnDialogListener {
        public void onConfirm();

        public void onCanceled();

    }

    public void setOnDialogListener(OnDialogListener dialogListener) {

        this.listener = dialogListener;
    }

}
