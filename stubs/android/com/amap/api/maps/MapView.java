// Stand-in for AMap's MapView: a plain view that draws the AMap's circles, lines, markers and info window
// over a blank background, and turns taps and drags into marker/map clicks and camera moves.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

public class MapView extends FrameLayout {
    private static final String KEY = "stand_in_map_camera";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AMap map;
    private boolean destroyed;
    private Marker infoMarker;
    private View infoView;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        // This view draws no map tiles, unlike AMap's MapView; only this flat colour lies under
        // the circles, lines and markers.
        setBackgroundColor(0xFFF2EFE9);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedState) {
        getMap();
        double[] saved = savedState == null ? null : savedState.getDoubleArray(KEY);
        if (saved != null) {
            map.camera = new CameraPosition(new LatLng(saved[0], saved[1]), (float) saved[2]);
        }
        AMap.MAIN.post(() -> {
            if (!destroyed) {
                map.loaded();
            }
        });
    }

    /**
     * Both lifecycle calls are empty here, whereas AMap's MapView resumes and pauses its map
     * rendering in them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * This only marks the view as destroyed so that a pending load callback and later info windows
     * are dropped; AMap's MapView also releases its map resources here.
     */
    public void onDestroy() {
        destroyed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            CameraPosition c = map.camera;
            outState.putDoubleArray(KEY, new double[]{c.target.latitude, c.target.longitude, c.zoom});
        }
    }

    void refresh() {
        requestLayout();
        invalidate();
    }

    void showInfo(Marker marker, View view) {
        hideInfo(infoMarker);
        if (view != null && !destroyed) {
            infoMarker = marker;
            infoView = view;
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    void hideInfo(Marker marker) {
        if (marker != null && marker == infoMarker) {
            removeView(infoView);
            infoMarker = null;
            infoView = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoView != null && infoMarker.getPosition() != null) {
            RectF icon = map.iconRect(infoMarker);
            int w = infoView.getMeasuredWidth(), h = infoView.getMeasuredHeight();
            int l = Math.round(icon.centerX() - w / 2f), t = Math.round(icon.top - h);
            infoView.layout(l, t, l + w, t + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            return;
        }
        for (Circle c : map.circles) {
            if (c.getCenter() == null) {
                continue;
            }
            PointF p = map.toScreen(c.getCenter());
            float r = (float) (c.getRadius() / map.metersPerPixel(c.getCenter().latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(c.getFillColor());
            canvas.drawCircle(p.x, p.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(c.getStrokeWidth());
            paint.setColor(c.getStrokeColor());
            canvas.drawCircle(p.x, p.y, r, paint);
        }
        for (Polyline line : map.polylines) {
            // The texture is not drawn along the line as AMap draws it; only its centre pixel's
            // colour is used, with a fixed colour when that pixel is fully transparent or there is
            // no texture.
            Bitmap texture = line.getCustomTexture() == null ? null : line.getCustomTexture().getBitmap(getContext());
            int color = texture == null ? 0 : texture.getPixel(texture.getWidth() / 2, texture.getHeight() / 2);
            paint.setColor((color >>> 24) == 0 ? 0xFF1E88E5 : color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth());
            paint.setStrokeCap(Paint.Cap.ROUND);
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                PointF p = map.toScreen(point);
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE53935);
        for (Marker m : map.stacked()) {
            Bitmap icon = map.icon(m);
            if (icon != null) {
                canvas.drawBitmap(icon, null, map.iconRect(m), null);
            } else {
                canvas.drawOval(map.iconRect(m), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (map == null) {
            return false;
        }
        // Only single-finger taps and drags are handled here, with no pinch or double-tap zoom and
        // no fling, all of which AMap's map supports.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(e.getX() - downX, e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    map.panBy(lastX - e.getX(), lastY - e.getY());
                }
                lastX = e.getX();
                lastY = e.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.panDone();
                } else {
                    map.clickAt(e.getX(), e.getY());
                }
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }
}
