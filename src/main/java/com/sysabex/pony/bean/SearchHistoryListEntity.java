/*
 * A pair of points, one for pickup and one for drop-off, each given by latitude, longitude,
 * address and POI name. All eight values are set only by the constructor and read back through
 * getters. There are no setters and no parent class.
 */
package com.sysabex.pony.bean;

public class SearchHistoryListEntity {
    private double upstation_latitue; //上车点纬度
    private double upstation_longitude; //上车点经度
    private String upstation_address; //上车点地址
    private String upstation_poiname; //上车点POI名称

    private double downstation_latitue; //下车点纬度
    private double downstation_longitude; //下车车点经度
    private String downstation_address; //下车点地址
    private String downstation_poiname; //下车点POI名称

    /**
     * Arguments are positional. The first four describe the pickup point and the last four the
     * drop-off point, each in latitude, longitude, address, name order. Swapping a latitude and a
     * longitude still compiles because both are double.
     */
    public SearchHistoryListEntity(double upstation_latitue, double upstation_longitude, String upstation_address, String upstation_poiname, double downstation_latitue, double downstation_longitude, String downstation_address, String downstation_poiname) {
        this.upstation_latitue = upstation_latitue;
        this.upstation_longitude = upstation_longitude;
        this.upstation_address = upstation_address;
        this.upstation_poiname = upstation_poiname;
        this.downstation_latitue = downstation_latitue;
        this.downstation_longitude = downstation_longitude;
        this.downstation_address = downstation_address;
        this.downstation_poiname = downstation_poiname;
    }

    public double getUpstation_latitue() {
        return upstation_latitue;
    }

    public double getUpstation_longitude() {
        return upstation_longitude;
    }

    public String getUpstation_address() {
        return upstation_address;
    }

    public String getUpstation_poiname() {
        return upstation_poiname;
    }

    public double getDownstation_latitue() {
        return downstation_latitue;
    }

    public double getDownstation_longitude() {
        return downstation_longitude;
    }

    public String getDownstation_address() {
        return downstation_address;
    }

    public String getDownstation_poiname() {
        return downstation_poiname;
    }
}
