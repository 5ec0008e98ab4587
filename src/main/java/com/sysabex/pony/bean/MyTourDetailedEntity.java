/*
 * Holds one trip order in detail: order id, package type, amounts, payment, boarding and alighting
 * stations, bus details and a list of dated seat tickets. getData returns null when the section is
 * missing, while the order id and ticket list getters substitute -1 and an empty list. The money
 * values are raw doubles with no formatting here.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class MyTourDetailedEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // No empty fallback: a missing data section is returned as null.
        return data;
    }

    public static class Data {
        /**
         * Boxed so a missing id stays null; getOrderId turns that into -1.
         */
        private Long orderId;
        private int pkgType;
        /**
         * Amounts are primitive doubles that read 0.0 when absent; nothing here checks how they
         * relate to each other.
         */
        private double ticketAmount;
        private double originalPrice;
        private double breakfastFee;
        private double discountAmount;
        private int payType;
        private String payTime;
        private String upStationName;
        private String upStationTime;
        private String downStationName;
        private String startTime;
        private String startStationName;
        private String endStationName;
        private String busName;
        private int busType;
        private int intervalTime;
        /**
         * A count taken from the response; nothing ties it to the size of ticketList.
         */
        private int ticketNum;
        private List<TicketList> ticketList;

        public int getBusType() {
            return busType;
        }

        public String getBusName() {
            return busName;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getStartStationName() {
            return startStationName;
        }

        public String getEndStationName() {
            return endStationName;
        }

        public long getOrderId() {
            // A null orderId gives -1L and 1024 gives 1024L; an id of -1 would look the same as a
            // missing one.
            return orderId == null ? -1L : orderId.longValue();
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


        public int getIntervalTime() {
            return intervalTime;
        }

        public int getTicketNum() {
            return ticketNum;
        }

        public int getPkgType() {
            return pkgType;
        }

        public double getTicketAmount() {
            return ticketAmount;
        }

        public double getOriginalPrice() {
            return originalPrice;
        }

        public double getBreakfastFee() {
            return breakfastFee;
        }

        public double getDiscountAmount() {
            return discountAmount;
        }

        public int getPayType() {
            return payType;
        }

        public String getPayTime() {
            return payTime;
        }

        public List<TicketList> getTicketList() {
            // A missing ticket list gives a new empty list per call that is not kept.
            return ticketList == null ? new ArrayList<TicketList>() : ticketList;
        }

        /**
         * The only class in these files with a constructor; having no no-arg constructor, it is
         * built either by that constructor or by reflection.
         */
        public static class TicketList {
            private String ticketDate;
            private String seatNum;

            public TicketList(String ticketDate, String seatNum) {
                this.ticketDate = ticketDate;
                this.seatNum = seatNum;
            }

            public String getTicketDate() {
                return ticketDate;
            }

            public String getSeatNum() {
                return seatNum;
            }
        }

    }

}
