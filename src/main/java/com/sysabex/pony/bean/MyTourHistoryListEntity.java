/*
 * Holds one page of trip history with page count and page number; each entry carries a trip id and
 * type, date, status, bus type and names, boarding and alighting stations with times, payment
 * time, seat number and interval. The data and list getters return fresh empty objects instead of
 * null. Times and dates stay as the strings received.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的乘车历史
 */
public class MyTourHistoryListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // Each call while data is null returns a separate empty Data whose counters are 0.
        return data == null ? new Data() : data;
    }

    public static class Data {

        private int pageCount;
        private int pageNo;
        private List<MyTourHistoryEntity> historyList;

        public List<MyTourHistoryEntity> getHistoryList() {
            // Returns a fresh, unstored empty list when historyList is null.
            return historyList == null ? new ArrayList<MyTourHistoryEntity>() : historyList;
        }

        public int getPageCount() {
            return pageCount;
        }

        public int getPageNo() {
            return pageNo;
        }

        public static class MyTourHistoryEntity {
            /**
             * Ids, type, status and bus type are primitive ints, so missing values read as 0.
             */
            private int tripId;
            private int tripType;
            private String tripDate;
            private int status;
            private String startTime;
            private int busType;
            private String upStationName;
            private String upStationTime;
            private String downStationName;
            private String downStationTime;
            private String busName;
            private String busnumName;
            private String payTime;
            private String seatNum;
            /**
             * Kept as a String here, while MyTourDetailedEntity stores intervalTime as an int.
             */
            private String intervalTime;

            public int getTripType() {
                return tripType;
            }

            public int getTripId() {
                return tripId;
            }

            public String getTripDate() {
                return tripDate;
            }

            public String getStartTime() {
                return startTime;
            }

            public int getStatus() {
                return status;
            }

            public int getBusType() {
                return busType;
            }

            public String getBusnumName() {
                return busnumName;
            }

            public String getUpStationName() {
                return upStationName;
            }

            public String getUpStationTime() {
                return upStationTime;
            }


            public String getDownStationName() {
                return downStationName;
            }


            public String getDownStationTime() {
                return downStationTime;
            }

            public String getPayTime() {
                return payTime;
            }

            public String getSeatNum() {
                return seatNum;
            }

            public String getBusName() {
                return busName;
            }

            public String getIntervalTime() {
                return intervalTime;
            }

        }
    }
}
