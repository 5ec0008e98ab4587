/*
 * Draws the image clipped to the largest circle that fits the view, with an optional ring around
 * it. onDraw clips to an inner circle shrunk by the border width, lets ImageView draw inside that
 * clip, then strokes the ring outside it.
 */
package com.sysabex.pony.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像、座位），可带外圈边框
 */
public class CircleImageView extends ImageView {

    /**
     * The stroke style is set in the constructor, so the circle is drawn as a ring rather than a
     * filled disc.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    /**
     * 0 means no ring is drawn, even if a colour has been set.
     */
    private int borderWidth = 0;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColorResource(int colorRes) {
        // Setting a colour alone shows nothing until setBorderWidth gives a positive width.
        borderPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * The image is clipped to the inner circle and the border drawn on the circle's edge.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side, e.g. a 100×80 view gives a radius of 40.
        float radius = Math.min(cx, cy);
        clipPath.reset();
        // The clip is shrunk by the border, e.g. with radius 40 and border 4 the image fills a
        // circle of radius 36.
        clipPath.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
        // save and restore keep the clip from also cutting off the ring drawn afterwards.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // The stroke is centred on its path, so radius 40 minus 4/2 = 38 spans 36 to 40 and
            // meets the clipped image edge.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
