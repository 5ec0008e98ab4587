// Stand-in for Android-PickerView 3.x BasePickerView: a dialog with cancel/submit above a row of wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * The picker is always shown in a platform Dialog, at the bottom or centred when asDialog is set,
 * whereas the library adds its view to the activity's decor view unless isDialog is set.
 */
public abstract class BasePickerView {
    protected final Context context;
    protected String submitText = "确定";
    protected String cancelText = "取消";
    protected String titleText;
    protected int buttonTextSize = 17;
    protected int titleTextSize = 18;
    protected int contentTextSize = 18;
    protected int dividerColor = 0xFFD5D5D5;
    protected int textColorCenter = 0xFF2A2A2A;
    protected boolean outsideCancelable = true;
    protected boolean asDialog;
    private Dialog dialog;

    protected BasePickerView(Context context) {
        this.context = context;
    }

    /** Adds this picker's wheels to the row. */
    protected abstract void addWheels(LinearLayout row);

    /** Hands the chosen values to the app's listener. */
    protected abstract void submit();

    public void show() {
        dismiss();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = button(cancelText);
        TextView title = text(titleText == null ? "" : titleText, titleTextSize);
        title.setGravity(Gravity.CENTER);
        Button ok = button(submitText);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addWheels(row);
        root.addView(row);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outsideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(asDialog ? Gravity.CENTER : Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(v -> dismiss());
        ok.setOnClickListener(v -> {
            submit();
            dismiss();
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    protected NumberPicker addWheel(LinearLayout row, String label) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker gained setTextSize and setTextColor in API 29, so below that the content
        // size and centre colour are not applied to the wheels.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(sp(contentTextSize));
            wheel.setTextColor(textColorCenter);
        }
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (label != null) {
            row.addView(text(label, contentTextSize));
        }
        return wheel;
    }

    /** Shows the values on the wheel and selects the given one (kept within range). */
    protected static void fill(NumberPicker wheel, String[] values, int selected) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(values.length - 1, 0));
        wheel.setDisplayedValues(values.length == 0 ? new String[]{""} : values);
        wheel.setValue(Math.max(0, Math.min(selected, values.length - 1)));
    }

    private Button button(String label) {
        Button b = new Button(context);
        b.setText(label);
        b.setTextSize(buttonTextSize);
        b.setTextColor(0xFF057DFF);
        b.setBackgroundColor(Color.TRANSPARENT);
        return b;
    }

    private TextView text(String s, int size) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextSize(size);
        t.setTextColor(textColorCenter);
        return t;
    }

    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }
}
