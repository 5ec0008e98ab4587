// Stand-in for Android-PickerView 3.x OptionsPickerView (Builder API) plus getPicker(): up to three linked wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Collections;
import java.util.List;

/**
 * The wheels here are the platform NumberPicker rather than the library's own WheelView, so only
 * the styling that addWheel applies takes effect.
 */
public class OptionsPickerView<T> extends BasePickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {
        private final OptionsPickerView picker;

        public Builder(Context context, OnOptionsSelectListener listener) {
            picker = new OptionsPickerView(context, listener);
        }

        public Builder setSubmitText(String text) {
            picker.submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            picker.cancelText = text;
            return this;
        }

        public Builder setSubCalSize(int size) {
            picker.buttonTextSize = size;
            return this;
        }

        /** The platform wheel keeps its own row spacing. */
        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        public Builder setDividerColor(int color) {
            picker.dividerColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            picker.textColorCenter = color;
            return this;
        }

        public Builder setContentTextSize(int size) {
            picker.contentTextSize = size;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            picker.initial = new int[]{option1, option2, option3};
            return this;
        }

        public Builder isDialog(boolean dialog) {
            picker.asDialog = dialog;
            return this;
        }

        public OptionsPickerView build() {
            return picker;
        }
    }

    private final OnOptionsSelectListener listener;
    private int[] initial = {0, 0, 0};
    private int[] selected = {0, 0, 0};
    private List<T> items1 = Collections.emptyList();
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private NumberPicker wheel1, wheel2, wheel3;

    private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items == null ? Collections.<T>emptyList() : options1Items;
        items2 = options2Items;
        items3 = options3Items;
        selected = initial.clone();
    }

    /** The first-level list last given to setPicker. */
    public List<T> getPicker() {
        return items1;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        wheel1 = addWheel(row, null);
        fill(wheel1, texts(items1), selected[0]);
        wheel2 = items2 == null ? null : addWheel(row, null);
        wheel3 = items3 == null ? null : addWheel(row, null);
        fillLinked(selected[1], selected[2]);
        wheel1.setOnValueChangedListener((p, o, n) -> fillLinked(value(wheel2), value(wheel3)));
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener((p, o, n) -> fillLinked(n, value(wheel3)));
        }
    }

    private void fillLinked(int second, int third) {
        int first = wheel1.getValue();
        if (wheel2 != null) {
            fill(wheel2, texts(first < items2.size() ? items2.get(first) : null), second);
        }
        if (wheel3 != null) {
            List<List<T>> level = first < items3.size() ? items3.get(first) : null;
            int at = value(wheel2);
            fill(wheel3, texts(level != null && at < level.size() ? level.get(at) : null), third);
        }
    }

    @Override
    protected void submit() {
        if (items1.isEmpty()) {
            return;
        }
        selected = new int[]{wheel1.getValue(), value(wheel2), value(wheel3)};
        if (listener != null) {
            listener.onOptionsSelect(selected[0], selected[1], selected[2], null);
        }
    }

    private static int value(NumberPicker wheel) {
        return wheel == null ? 0 : wheel.getValue();
    }

    private static String[] texts(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }
}
