/*
 * Holds a response listing bus run lines, each with bus and station names, run times, two prices,
 * an interval, a ticket id, a nested ticket record and an ordered list of stations. Each line and
 * station implements Serializable, and the nested ticketInfo reuses BusTicketListEntity's ticket
 * type, so the two files must stay serializable together. Getters on the data section and the
 * station list return fresh empty objects instead of null.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车次线路
 */
public class BusRunLineListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private List<BusRunLineEntity> lineList;

        public List<BusRunLineEntity> getLineList() {
            return lineList == null ? new ArrayList<BusRunLineEntity>() : lineList;
        }

        /**
         * Java serialization of a line also writes its ticketInfo and stations, which is why
         * BusTicketEntity and Stations implement Serializable too; removing it from either would
         * make writing a line fail.
         */
        public static class BusRunLineEntity implements Serializable {
            /**
             * Boxed, so it stays null when absent; getBusId passes that null through, while
             * getBusIdLong maps it to a number.
             */
            private Long busId;
            private String busName;
            private String startStationName;
            private String endStationName;
            private String runStartTime;
            private String runEndTime;
            /**
             * Both prices are primitive doubles, so a missing value reads as 0.0 rather than null.
             */
            private double originalTicketPrice;
            private double ticketPrice;
            private int intervalTime;
            private int ticketId;
            private Long lineId;
            private BusTicketListEntity.Data.BusTicketEntity ticketInfo;
            private List<Stations> stations;
            public Long getBusId() {
                return busId;
            }
            /**
             * Returns -1 for a missing id, so a null busId gives -1L and 42 gives 42L; a real id
             * of -1 cannot be told apart from a missing one.
             */
            public long getBusIdLong() {
                return busId != null ? busId.longValue() : -1L;
            }
            public int getTicketId() {
                return ticketId;
            }

            public BusTicketListEntity.Data.BusTicketEntity getTicketInfo() {
                return ticketInfo;
            }

            public String getBusName() {
                return busName;
            }

            public String getStartStationName() {
                return startStationName;
            }

            public String getEndStationName() {
                return endStationName;
            }

            public String getRunStartTime() {
                return runStartTime;
            }

            public String getRunEndTime() {
                return runEndTime;
            }

            public double getOriginalTicketPrice() {
                return originalTicketPrice;
            }

            public double getTicketPrice() {
                return ticketPrice;
            }

            public int getIntervalTime() {
                return intervalTime;
            }

            public Long getLineId() {
                return lineId;
            }

            public List<Stations> getStations(){
                // A missing station list gives a new empty list per call that is not stored back.
                return stations == null ? new ArrayList<Stations>() : stations;
            }

            public static class Stations implements Serializable {
                /**
                 * Boxed id that may be null; stationSeq is a primitive int and reads 0 when
                 * absent.
                 */
                private Long stationId;
                private int stationSeq;
                private String stationName;
                /**
                 * Coordinates are primitive doubles, so a station without them reports 0.0, 0.0.
                 */
                private double longitude;
                private double latitude;

                public Long getStationId() {
                    return stationId;
                }

                public int getStationSeq() {
                    return stationSeq;
                }

                public String getStationName() {
                    return stationName;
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
}
