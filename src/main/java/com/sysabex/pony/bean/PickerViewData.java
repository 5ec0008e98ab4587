/*
 * Wraps one string as a picker wheel item, which the wheel shows exactly as given.
 */
package com.sysabex.pony.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 选择器的文字条目（区/县）
 */
public class PickerViewData implements IPickerViewData {
    private String content;

    public PickerViewData(String content) {
        this.content = content;
    }

    @Override
    public String getPickerViewText() {
        return content;
    }
}
