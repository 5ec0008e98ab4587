// Stand-in for the local FlycoTabLayout fork NewSlidingTabLayout: title tabs with an underline, no ViewPager.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class NewSlidingTabLayout extends TabStrip {
    private static final int SELECTED = 0xFFFF8A1F;
    private final Paint indicator = new Paint();

    public NewSlidingTabLayout(Context context) {
        this(context, null);
    }

    public NewSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator.setColor(SELECTED);
        setWillNotDraw(false);
    }

    public void setTabTitles(String[] titles) {
        setTitles(titles);
    }

    /** Marks the tab as selected without telling the listener. */
    public void setCurrentTab(int position) {
        if (position >= 0 && position < getChildCount()) {
            select(position);
        }
    }

    @Override
    protected void paintTab(TextView tab, boolean selected) {
        tab.setTextColor(selected ? SELECTED : 0xFF666666);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(current);
        if (tab != null) {
            float height = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicator);
        }
    }
}
