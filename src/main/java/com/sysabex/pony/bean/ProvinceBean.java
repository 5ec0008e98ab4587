package com.sysabex.pony.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 选择器条目：id、名称和附加说明（如站点的到站时间）
 */
public class ProvinceBean implements IPickerViewData {
    private long id;
    private String name;
    private String description;

    public ProvinceBean(long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The wheel shows the name followed by the description, e.g. a station with its "(08:00)".
     */
    @Override
    public String getPickerViewText() {
        // No separator is added, and a null description appears as the text "null".
        return name + description;
    }
}
