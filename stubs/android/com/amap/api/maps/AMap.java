// Stand-in for AMap's AMap: keeps the camera, markers, lines and circles of one MapView (Web Mercator
// projection), and calls the app's listeners and info-window adapter where the real map would.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.OverlayHost;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;

    final List<Marker> markers = new CopyOnWriteArrayList<>();
    final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    final List<Circle> circles = new CopyOnWriteArrayList<>();
    volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private OnMapLoadedListener loadedListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraListener;

    private final OverlayHost host = new OverlayHost() {
        @Override
        public void refresh() {
            MAIN.post(view::refresh);
        }

        @Override
        public void remove(Object overlay) {
            markers.remove(overlay);
            polylines.remove(overlay);
            circles.remove(overlay);
            if (overlay instanceof Marker) {
                hideInfoWindow((Marker) overlay);
            }
            refresh();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            onMain(() -> view.showInfo(marker, infoView(marker)));
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            onMain(() -> view.hideInfo(marker));
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    /**
     * Nothing reads these settings in this stub, so no zoom buttons, rotation or tilt appear
     * whatever they hold; on AMap's map they turn those controls on and off.
     */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** Moves at once; the listeners hear of it on the main thread, as after a finished animation. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        camera = update.step.apply(camera, this);
        host.refresh();
        MAIN.post(() -> {
            if (cameraListener != null) {
                cameraListener.onCameraChange(camera);
                cameraListener.onCameraChangeFinish(camera);
            }
            if (callback != null) {
                callback.onFinish();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, host);
        markers.add(marker);
        host.refresh();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, host);
        circles.add(circle);
        host.refresh();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, host);
        polylines.add(polyline);
        host.refresh();
        return polyline;
    }

    void loaded() {
        if (loadedListener != null) {
            loadedListener.onMapLoaded();
        }
    }

    private static void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    private View infoView(Marker marker) {
        // With no adapter view, the window here is a plain text view holding only the title, and
        // there is none when the title is null; AMap draws its own default window instead.
        View info = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (info == null && infoWindowAdapter != null) {
            info = infoWindowAdapter.getInfoContents(marker);
        }
        if (info == null && marker.getTitle() != null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            title.setTextColor(0xFF222222);
            title.setBackgroundColor(0xFFFFFFFF);
            title.setPadding(16, 8, 16, 8);
            info = title;
        }
        return info;
    }

    // --- projection, gestures ---

    static float clampZoom(double zoom) {
        return (float) Math.max(3, Math.min(19, zoom));
    }

    private static double worldX(double lng) {
        return (lng + 180) / 360;
    }

    private static double worldY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double worldPixels(float zoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    PointF toScreen(LatLng point) {
        CameraPosition c = camera;
        double k = worldPixels(c.zoom);
        return new PointF((float) ((worldX(point.longitude) - worldX(c.target.longitude)) * k + width() / 2.0),
                (float) ((worldY(point.latitude) - worldY(c.target.latitude)) * k + height() / 2.0));
    }

    LatLng fromScreen(float x, float y) {
        CameraPosition c = camera;
        double k = worldPixels(c.zoom);
        double wx = worldX(c.target.longitude) + (x - width() / 2.0) / k;
        double wy = worldY(c.target.latitude) + (y - height() / 2.0) / k;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    double metersPerPixel(double lat) {
        return EARTH_CIRCUMFERENCE_M * Math.cos(Math.toRadians(lat)) / worldPixels(camera.zoom);
    }

    CameraPosition fit(LatLngBounds bounds, int padding) {
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double dx = worldX(ne.longitude) - worldX(sw.longitude);
        double dy = worldY(sw.latitude) - worldY(ne.latitude);
        double unit = worldPixels(0);
        double zx = dx > 0 ? Math.log(Math.max(width() - 2 * padding, 1) / (dx * unit)) / Math.log(2) : 19;
        double zy = dy > 0 ? Math.log(Math.max(height() - 2 * padding, 1) / (dy * unit)) / Math.log(2) : 19;
        LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        return new CameraPosition(center, clampZoom(Math.min(zx, zy)));
    }

    Bitmap icon(Marker marker) {
        return marker.getIcon() == null ? null : marker.getIcon().getBitmap(view.getContext());
    }

    RectF iconRect(Marker marker) {
        Bitmap icon = icon(marker);
        // A marker with no icon takes a 24 dp square, which MapView fills with a red dot, whereas
        // AMap shows its own default marker image.
        float size = 24 * view.getResources().getDisplayMetrics().density;
        float w = icon == null ? size : icon.getWidth(), h = icon == null ? size : icon.getHeight();
        PointF p = toScreen(marker.getPosition());
        float left = p.x - marker.getAnchorU() * w, top = p.y - marker.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    /** Markers from the bottom of the stack to the top. */
    List<Marker> stacked() {
        List<Marker> list = new ArrayList<>();
        for (Marker m : markers) {
            if (m.getPosition() != null) {
                list.add(m);
            }
        }
        Collections.sort(list, (a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return list;
    }

    void panBy(float dx, float dy) {
        camera = new CameraPosition(fromScreen(width() / 2f + dx, height() / 2f + dy), camera.zoom);
        view.refresh();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }

    void panDone() {
        if (cameraListener != null) {
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    void clickAt(float x, float y) {
        List<Marker> list = stacked();
        for (int i = list.size() - 1; i >= 0; i--) {
            Marker m = list.get(i);
            if (m.isClickable() && iconRect(m).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                    m.showInfoWindow();
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }
}
