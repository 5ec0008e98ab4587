// Stand-in for AMap's AMapLocationClient: reports, at the interval asked and on the main thread, the position
// in system property pony.location ("lat,lng,city,cityCode,adCode"; default a point in Zhengzhou), or the error
// code in system property pony.location.error when that is set.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final String DEFAULT = "34.757975,113.665412,郑州市,0371,410102";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(read());
            }
            if (!option.onceLocation) {
                handler.postDelayed(this, Math.max(option.interval, 1000));
            }
        }
    };

    /**
     * The context is ignored here, and no positioning service is started, whereas AMap's client
     * uses the context to reach the device's location sources.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation read() {
        String error = System.getProperty("pony.location.error");
        if (error != null && !error.trim().isEmpty()) {
            int code;
            try {
                code = Integer.parseInt(error.trim());
            } catch (NumberFormatException e) {
                code = 10;
            }
            return new AMapLocation(code, "location failed, code " + code, 0, 0, 0, "", "", "");
        }
        String[] f = System.getProperty("pony.location", DEFAULT).split(",", -1);
        try {
            double lat = Double.parseDouble(f[0].trim()), lng = Double.parseDouble(f[1].trim());
            boolean address = option.needAddress && f.length >= 5;
            // The accuracy is a fixed 30 metres here, whereas AMap's client reports the measured
            // accuracy of each fix.
            return new AMapLocation(0, "success", lat, lng, 30f,
                    address ? f[2].trim() : "", address ? f[3].trim() : "", address ? f[4].trim() : "");
        } catch (RuntimeException e) {
            return new AMapLocation(10, "bad pony.location setting: " + e, 0, 0, 0, "", "", "");
        }
    }
}
