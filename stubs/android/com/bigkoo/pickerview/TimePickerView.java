// Stand-in for Android-PickerView 3.x TimePickerView (Builder API): hour and minute wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    /** The wheels shown; the app asks only for hours and minutes. */
    public enum Type {
        HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final TimePickerView picker;

        public Builder(Context context, OnTimeSelectListener listener) {
            picker = new TimePickerView(context, listener);
        }

        /**
         * The type is ignored and hour and minute wheels are always shown, while the library shows
         * the wheels the type names.
         */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setCancelText(String text) {
            picker.cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            picker.submitText = text;
            return this;
        }

        public Builder setContentSize(int size) {
            picker.contentTextSize = size;
            return this;
        }

        public Builder setTitleSize(int size) {
            picker.titleTextSize = size;
            return this;
        }

        public Builder setTitleText(String text) {
            picker.titleText = text;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            picker.outsideCancelable = cancelable;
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

        /**
         * Only the hour and minute labels are kept; the year, month, day and seconds labels are
         * dropped because no wheel for them is shown.
         */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            picker.hourLabel = hours;
            picker.minuteLabel = mins;
            return this;
        }

        public Builder isDialog(boolean dialog) {
            picker.asDialog = dialog;
            return this;
        }

        public TimePickerView build() {
            return picker;
        }
    }

    private final OnTimeSelectListener listener;
    private final Calendar date = Calendar.getInstance();
    private String hourLabel;
    private String minuteLabel;
    private NumberPicker hour, minute;

    private TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        hour = addWheel(row, hourLabel);
        minute = addWheel(row, minuteLabel);
        setUp(hour, 23, date.get(Calendar.HOUR_OF_DAY));
        setUp(minute, 59, date.get(Calendar.MINUTE));
    }

    private static void setUp(NumberPicker wheel, int max, int value) {
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setFormatter(v -> String.format("%02d", v));
        wheel.setValue(value);
    }

    @Override
    protected void submit() {
        date.set(Calendar.HOUR_OF_DAY, hour.getValue());
        date.set(Calendar.MINUTE, minute.getValue());
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        if (listener != null) {
            listener.onTimeSelect(date.getTime(), null);
        }
    }
}
