/*
 * Holds one page of shuttle bus route records. Data carries the paging totals and the rbs list of
 * ShuttleBusWorkEntity items. Each item has start and end times and stations, an original and a
 * current ticket price, and several int flags. getData and getRbs return empty objects when their
 * field is null.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShuttleBusWorkListEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        // Returns a new empty Data on each call while data is null. Nothing is stored, so the
        // result cannot be used to fill this entity.
        return data == null ? new Data() : data;
    }

    public static class Data implements Serializable {
        private int totalNum;
        private int totalPage;
        private int pageNo;
        private List<ShuttleBusWorkEntity> rbs;

        public int getTotalNum() {
            return totalNum;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public int getPageNo() {
            return pageNo;
        }

        public List<ShuttleBusWorkEntity> getRbs() {
            // A null rbs yields a fresh empty list on each call, so callers can loop over it or
            // call size() without a null check.
            return rbs == null ? new ArrayList<ShuttleBusWorkEntity>() : rbs;
        }

        public static class ShuttleBusWorkEntity implements Serializable {

            /**
             * rbId is a primitive long, so it reads 0 rather than null when unset.
             */
            private long rbId;
            private String busnumName;
            private String startTime;
            private String endTime;
            private String startStationName;
            private String endStationName;
            private double originalTicketPrice;
            private double ticketPrice;
            /**
             * breakfast, isEnterprise, isFavo and saleStatus are int flags returned as they are,
             * and each reads 0 when unset.
             */
            private int breakfast;
            private int isEnterprise;
            private int isFavo;
            private int saleStatus;

            public String getBusnumName() {
                return busnumName;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getStartStationName() {
                return startStationName;
            }

            public String getEndStationName() {
                return endStationName;
            }

            public double getOriginalTicketPrice() {
                return originalTicketPrice;
            }

            public double getTicketPrice() {
                return ticketPrice;
            }

            public int getBreakfast() {
                return breakfast;
            }

            public int getIsEnterprise() {
                return isEnterprise;
            }

            public long getRbId() {
                return rbId;
            }

            public int getIsFavo() {
                return isFavo;
            }

            public int getSaleStatus() {
                return saleStatus;
            }
        }
    }
}
