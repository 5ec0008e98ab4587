/*
 * Holds one page of shuttle bus ticket records. The outer entity carries a Data block with paging
 * totals and a list of ShuttleBusTicketEntity items. Each item describes a single ticket with its
 * route, boarding and alighting stops, seat, package, prices and payment details. Callers reach
 * tickets through getData().getTicketList(), and both getters return empty objects when their
 * field is null, so that chain does not throw when data is missing.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShuttleBusTicketListEntity extends BaseEntity {

    /**
     * May be null, so read it through getData rather than directly.
     */
    private Data data;

    public Data getData() {
        // The fallback Data is created anew on each call and is not stored. Changes made to it are
        // lost, and two calls return different objects while data is null.
        return data == null ? new Data() : data;
    }

    public static class Data {
        /**
         * These paging counters read 0 when unset, so a missing block reports zero items on zero
         * pages at page 0.
         */
        private int totalNum;
        private int totalPage;
        private int pageNo;
        private List<ShuttleBusTicketEntity> ticketList;

        public int getTotalNum() {
            return totalNum;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public int getPageNo() {
            return pageNo;
        }

        public List<ShuttleBusTicketEntity> getTicketList() {
            // When ticketList is null, a fresh empty ArrayList is returned each time and is not
            // kept, so adding to the result adds no tickets. With no tickets,
            // getTicketList().size() is 0.
            return ticketList == null ? new ArrayList<ShuttleBusTicketEntity>() : ticketList;
        }

        /**
         * Implements Serializable, and its field types (String, primitives and Long) are
         * serializable as well, so an instance can be written out whole.
         */
        public static class ShuttleBusTicketEntity implements Serializable {

            /**
             * ticketId, busId and orderId are boxed and can be null, so unboxing them into a long
             * throws NullPointerException. carId below is a primitive and reads 0 instead.
             */
            private Long ticketId;
            private int busType;
            private int ticketType;
            private String ticketDate;
            private String breakfastName;
            private String busnumName;
            private String startTime;
            private String endTime;
            private String startStationName;
            private String endStationName;
            private String upStationName;
            private String downStationName;
            private String upArriveTime;
            private String downArriveTime;
            private int upStationId;
            private String lpn;
            private String seatNum;
            private String pkgName;
            private Long busId;
            private Long orderId;
            private String payTime;
            /**
             * Prices are doubles, so a sum such as ticketPrice plus breakfastPrice can carry
             * binary rounding error; for example, 0.1 + 0.2 gives 0.30000000000000004.
             */
            private double ticketPrice;
            private double breakfastPrice;
            private int pkgNum;
            private int buyBreakfast;
            private int payType;
            private int tripStatus;
            private long carId;
            private int checkTicket;

            public Long getTicketId() {
                return ticketId;
            }

            public int getBusType() {
                return busType;
            }

            public int getTicketType() {
                return ticketType;
            }

            public String getBusnumName() {
                return busnumName;
            }

            public Long getBusId() {
                return busId;
            }

            public String getTicketDate() {
                return ticketDate;
            }

            public String getLpn() {
                return lpn;
            }

            public String getSeatNum() {
                return seatNum;
            }

            public double getTicketPrice() {
                return ticketPrice;
            }

            public String getPkgName() {
                return pkgName;
            }

            public int getPkgNum() {
                return pkgNum;
            }

            public String getBreakfastName() {
                return breakfastName;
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

            public String getUpStationName() {
                return upStationName;
            }

            public int getUpStationId() {
                return upStationId;
            }

            public String getUpArriveTime() {
                return upArriveTime;
            }

            public String getDownStationName() {
                return downStationName;
            }

            public String getDownArriveTime() {
                return downArriveTime;
            }

            public int getBuyBreakfast() {
                return buyBreakfast;
            }

            public double getBreakfastPrice() {
                return breakfastPrice;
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

            public int getTripStatus() {
                return tripStatus;
            }

            public long getCarId() {
                return carId;
            }

            public int getCheckTicket() {
                return checkTicket;
            }
        }
    }
}
