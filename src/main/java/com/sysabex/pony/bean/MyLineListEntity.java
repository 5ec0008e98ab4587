/*
 * Holds a response listing saved lines, each with an id, request time, start and end addresses
 * with coordinates, and arrival and departure times as strings. Lines implement Serializable so a
 * whole entry can be passed in serialized form. The data and list getters return fresh empty
 * objects instead of null.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyLineListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // Not cached: while data is null, each call creates its own empty Data.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private List<MyLineEntity> lines;

        public List<MyLineEntity> getLines() {
            // A missing list gives a new empty list per call that is not stored back.
            return lines == null ? new ArrayList<MyLineEntity>() : lines;
        }

        /**
         * All fields are primitives or Strings, so Java serialization needs nothing beyond this
         * marker interface.
         */
        public static class MyLineEntity implements Serializable {
            /**
             * Primitive long, so a missing id reads as 0 rather than null.
             */
            private long sn;
            private String requestTime;
            private String startAddr;
            /**
             * Coordinates are primitive doubles; a missing point reads as 0.0, 0.0 and cannot be
             * told from a real zero.
             */
            private double startLongitude;
            private double startLatitude;
            private String endAddr;
            private double endLongitude;
            private double endLatitude;
            /**
             * Both times are kept as the raw strings received; nothing here parses or checks them.
             */
            private String toArriveTime;
            private String offSendTime;

            public long getSn() {
                return sn;
            }

            public String getRequestTime() {
                return requestTime;
            }

            public String getStartAddr() {
                return startAddr;
            }

            public double getStartLongitude() {
                return startLongitude;
            }

            public double getStartLatitude() {
                return startLatitude;
            }

            public String getEndAddr() {
                return endAddr;
            }

            public double getEndLongitude() {
                return endLongitude;
            }

            public double getEndLatitude() {
                return endLatitude;
            }

            public String getToArriveTime() {
                return toArriveTime;
            }

            public String getOffSendTime() {
                return offSendTime;
            }

        }
    }
}
