// Stand-in for AMap's AMapLocationClientOption: how often and how the client reports.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        /**
         * AMap also has Battery_Saving and Device_Sensors.
         */
        Hight_Accuracy
    }

    boolean onceLocation;
    boolean needAddress = true;
    long interval = 2000;

    /**
     * The mode is ignored here.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    /** There is no Wi-Fi scan behind this stand-in. */
    public AMapLocationClientOption setWifiActiveScan(boolean scan) {
        return this;
    }

    /** The position never comes from a mock provider here. */
    public AMapLocationClientOption setMockEnable(boolean enable) {
        return this;
    }

    public AMapLocationClientOption setInterval(long millis) {
        interval = millis;
        return this;
    }
}
