// Stand-in for FlycoTabLayout's SegmentTabLayout: a segmented control whose selected tab is filled.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SegmentTabLayout extends TabStrip {
    private static final int COLOR = 0xFFFF8A1F;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable frame = new GradientDrawable();
        // Unlike FlycoTabLayout, no tl_ XML attributes are read here; the frame and colours are
        // fixed.
        frame.setStroke(Math.round(getResources().getDisplayMetrics().density), COLOR);
        frame.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        setBackground(frame);
    }

    public void setTabData(String[] titles) {
        setTitles(titles);
    }

    @Override
    protected void paintTab(TextView tab, boolean selected) {
        tab.setTextColor(selected ? 0xFFFFFFFF : COLOR);
        tab.setBackgroundColor(selected ? COLOR : 0x00000000);
    }
}
