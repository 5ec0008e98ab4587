/*
 * Holds a response listing recent rides, each with a start station, bus number and end station as
 * strings. The data and list getters return fresh empty objects when missing, so callers can
 * iterate without null checks.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class LatelyRideListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // A new empty Data is built on each call while data is null; it is not stored.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private List<LatelyRideEntity> latelyRides;

        public List<LatelyRideEntity> getLatelyRides() {
            // Returns an unstored empty list when latelyRides is null, so additions to it are
            // lost.
            return latelyRides == null ? new ArrayList<LatelyRideEntity>() : latelyRides;
        }

        public static class LatelyRideEntity {
            private String startStation;
            private String busNo;
            private String endStation;

            public String getBusNo() {
                return busNo;
            }

            public String getStartStation() {
                return startStation;
            }

            public String getEndStation() {
                return endStation;
            }

        }
    }
}
