/*
 * Scales each page according to its distance from the centre of the pager, so side pages appear
 * smaller than the current one.
 */
package com.sysabex.pony.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 画廊式ViewPager：当前页正常大小，两侧的页缩小显示
 */
public class NewViewPager extends ViewPager {

    private static final float MIN_SCALE = 0.9f;

    public NewViewPager(Context context) {
        this(context, null);
    }

    public NewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Scale falls linearly with distance, e.g. 1 at position 0, 0.95 at ±0.5, and 0.9
                // from ±1 outward.
                float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }
}
