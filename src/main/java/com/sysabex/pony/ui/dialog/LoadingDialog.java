/*
 * Blocking progress dialog that shows one message, by default the dialog_loading_default string
 * resource. The message is applied to the view in onCreate, and back and outside touches are
 * disabled, so the owner must call dismiss itself.
 */
package com.sysabex.pony.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.sysabex.pony.R;

public class LoadingDialog extends Dialog {

    private TextView tv_loading;
    /**
     * Read only in onCreate; it has no setter, so the text is fixed by the constructor.
     */
    private String msg = "";
    private Context context = null;

    public LoadingDialog(Context context, String str) {
        super(context, R.style.loading_dialog);
        this.context = context;
        this.msg = str;
    }

    public LoadingDialog(Context context) {
        this(context, context.getString(R.string.dialog_loading_default));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        tv_loading = (TextView) findViewById(R.id.loading_text);
        tv_loading.setText(msg);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
