/*
 * Holds one page of a ticket list: total count, total pages, current page number and the tickets
 * themselves. Each ticket implements Serializable because BusRunLineListEntity embeds it as
 * ticketInfo and serializes it. The data and list getters return fresh empty objects when missing;
 * the paging ints read 0 when absent.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车票列表
 */
public class BusTicketListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // Not cached: while data is null each call returns a separate empty Data whose counters
        // are all 0.
        return data == null ? new Data() : data;
    }

    public static class Data {
        /**
         * Paging values are plain ints filled from the response; nothing here checks that pageNo
         * stays within totalPage.
         */
        private int totalNum;
        private int totalPage;
        private int pageNo;
        private List<BusTicketEntity> ticketList;

        public int getTotalNum() {
            return totalNum;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public int getPageNo() {
            return pageNo;
        }

        public List<BusTicketEntity> getTicketList() {
            // A new empty list is returned per call when ticketList is null and is not stored.
            return ticketList == null ? new ArrayList<BusTicketEntity>() : ticketList;
        }

        /**
         * Also used as BusRunLineEntity.ticketInfo, so field changes here alter that class's
         * serialized form as well.
         */
        public static class BusTicketEntity implements Serializable {
            /**
             * Ids are boxed Longs and may be null; unboxing a missing one into a long throws
             * NullPointerException.
             */
            private Long ticketId;
            private int busType;
            private Long busId;
            private String busName;
            private String ticketDate;
            private double ticketPrice;
            private String startStationName;
            private String startStationTime;
            private String endStationName;
            private String endStationTime;
            /**
             * Kept as a String here, while BusRunLineEntity stores its intervalTime as an int.
             */
            private String intervalTime;
            private Long orderId;
            private String payTime;
            /**
             * payType and checkTicket are primitive int codes that read 0 when absent.
             */
            private int payType;
            private int checkTicket;
            public Long getTicketId() {
                return ticketId;
            }

            public int getBusType() {
                return busType;
            }

            public Long getBusId() {
                return busId;
            }

            public String getBusName() {
                return busName;
            }

            public String getTicketDate() {
                return ticketDate;
            }

            public double getTicketPrice() {
                return ticketPrice;
            }

            public String getStartStationName() {
                return startStationName;
            }

            public String getStartStationTime() {
                return startStationTime;
            }

            public String getEndStationName() {
                return endStationName;
            }

            public String getEndStationTime() {
                return endStationTime;
            }

            public String getIntervalTime() {
                return intervalTime;
            }

            public Long getOrderId() {
                return orderId;
            }

            public String getPayTime() {
                return payTime;
            }

            public int getPayType() {
                return payType;
            }

            public int getCheckTicket() {
                return checkTicket;
            }
        }
    }
}
