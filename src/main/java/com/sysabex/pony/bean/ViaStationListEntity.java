/*
 * Holds the list of stations a route passes through, each with an id, name, sequence number,
 * arrival time and coordinates. getData and getStationList return empty objects instead of null.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class ViaStationListEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private List<ViaStationEntity> stationList;

        public List<ViaStationEntity> getStationList() {
            // A fresh empty list is returned on each call while stationList is null; it is never
            // stored.
            return stationList == null ? new ArrayList<ViaStationEntity>() : stationList;
        }

        public static class ViaStationEntity {
            /**
             * stationId is boxed and can be null, whereas stationSeq and the coordinates are
             * primitives that read 0 when unset.
             */
            private Long stationId;
            private String stationName;
            private int stationSeq;
            private String arriveTime;
            private double longitude;
            private double latitude;

            public Long getStationId() {
                return stationId;
            }

            public String getStationName() {
                return stationName;
            }

            public int getStationSeq() {
                return stationSeq;
            }

            public String getArriveTime() {
                return arriveTime;
            }

            public double getLongitude() {
                return longitude;
            }

            public double getLatitude() {
                return latitude;
            }
        }
    }
}
