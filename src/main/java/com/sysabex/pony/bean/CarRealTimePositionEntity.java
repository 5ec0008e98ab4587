/*
 * Holds one vehicle position reading: station id, receive time, longitude, latitude and direction.
 * Unlike most sibling entities, getData returns null when the section is missing, so callers must
 * check before using the position.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

public class CarRealTimePositionEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // No empty fallback here: a missing data section is returned as null.
        return data;
    }

    public static class Data {
        private int stationId;
        private String receiveTime;
        /**
         * Primitive doubles, so a missing coordinate reads as 0.0 and cannot be told apart from a
         * real zero.
         */
        private double gLongitude;
        private double gLatitude;
        private int direction;

        public String getReceiveTime() {
            return receiveTime;
        }

        public double getgLatitude() {
            return gLatitude;
        }

        public double getgLongitude() {
            return gLongitude;
        }

        public int getDirection() {
            return direction;
        }

        public int getStationId() {
            return stationId;
        }

    }
}
