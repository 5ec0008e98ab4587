/*
 * Draws a dashed oval outline that fills the view, one density-independent pixel thick; it is a
 * circle when the view is square. All paint settings are fixed in the constructor, and onDraw only
 * fits the oval to the current size.
 */
package com.sysabex.pony.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.sysabex.pony.R;

/**
 * 虚线圆框：座位表里的空位
 */
public class DashView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public DashView(Context context) {
        this(context, null);
    }

    public DashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        // The 1dp width is given in pixels, e.g. 2px at density 2.
        paint.setStrokeWidth(density);
        paint.setColor(ContextCompat.getColor(context, R.color.seatgrayborder));
        // Dashes of 4dp separated by gaps of 3dp, e.g. 8px on and 6px off at density 2.
        paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke because the stroke is centred on the path;
        // otherwise its outer half would be cut at the view's edges.
        float half = paint.getStrokeWidth() / 2f;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(rect, paint);
    }
}
