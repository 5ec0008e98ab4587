// Stand-in for AMap's AMapLocation: one position report, or an error code (0 = located).
package com.amap.api.location;

/**
 * Unlike AMap's class, this one does not extend android.location.Location.
 */
public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private final double latitude, longitude;
    private final float accuracy;
    private final String city, cityCode, adCode;

    AMapLocation(int errorCode, String errorInfo, double latitude, double longitude, float accuracy,
                 String city, String cityCode, String adCode) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.city = city;
        this.cityCode = cityCode;
        this.adCode = adCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }
}
