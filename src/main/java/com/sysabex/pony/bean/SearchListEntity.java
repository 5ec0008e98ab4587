package com.sysabex.pony.bean;

import java.io.Serializable;

/**
 * Serializable so it can travel in an Intent; renaming or adding fields changes the serialized
 * form.
 */
public class SearchListEntity implements Serializable {
    private double latitue;//纬度
    private double longitude;//经度
    private String address;//地址
    private String poiname;//POI名称

    public SearchListEntity(double latitue, double longitude, String address,
                            String poiname) {
        this.latitue = latitue;
        this.longitude = longitude;
        this.address = address;
        this.poiname = poiname;
    }

    public double getLatitue() {
        return latitue;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiname() {
        return poiname;
    }


}
