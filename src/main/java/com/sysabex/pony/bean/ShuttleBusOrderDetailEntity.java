/*
 * Models the order detail reply: Data groups order info, ticket info, breakfast info and coupon
 * info, and each of these getters returns its field directly, so any of them can be null.
 * TicketInfo carries both the single-ticket fields and the package-ticket fields. It does not pick
 * between them; both sets are returned as parsed. Three TicketInfo getters replace null or empty
 * text with "---", while every other getter returns the value unchanged. All money values are
 * plain doubles.
 */
package com.sysabex.pony.bean;

import android.text.TextUtils;

import com.sysabex.pony.network.BaseEntity;

import java.util.List;

/**
 * 订单详情
 */
public class ShuttleBusOrderDetailEntity extends BaseEntity {
    private Data data;

    /**
     * Returns null when the reply has no data, so callers check it before reading any of the four
     * parts.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        private OrderInfo info;// 订单信息
        private TicketInfo ticket;// 车票信息
        private BreakfastInfo breakfast;// 早餐信息
        private CouponInfo coupon;// 优惠券信息

        public OrderInfo getInfo() {
            return info;
        }

        public TicketInfo getTicket() {
            return ticket;
        }

        public BreakfastInfo getBreakfast() {
            return breakfast;
        }

        public CouponInfo getCoupon() {
            return coupon;
        }

        public static class CouponInfo {
            /**
             * The id is boxed, so it is null when the reply has no coupon id, and unboxing it to
             * an int would throw.
             */
            private Integer couponId;// 优惠券Id
            private String couponName;// 优惠券名
            private double couponAmount;// 优惠券面额/折扣率
            private int couponMode;// 优惠券模式:1=减免,2=折扣

            public Integer getCouponId() {
                return couponId;
            }

            /**
             * The value is returned raw; nothing in this class applies it as an amount or a rate.
             * Callers must read getCouponMode first to know which meaning holds.
             */
            public double getCouponAmount() {
                return couponAmount;
            }

            public String getCouponName() {
                return couponName;
            }

            public int getCouponMode() {
                return couponMode;
            }
        }

        public static class BreakfastInfo {
            private long breakfastId;// 早餐Id
            private String breakfastName;// 早餐名称
            private double breakfastPrice;// 早餐价格
            private String breakfastPic;// 早餐图片地址

            public long getBreakfastId() {
                return breakfastId;
            }

            public String getBreakfastName() {
                return breakfastName;
            }

            public double getBreakfastPrice() {
                return breakfastPrice;
            }

            public String getBreakfastPic() {
                return breakfastPic;
            }
        }

        /**
         * Only getStartTime, getStartStationName and getEndStationName substitute "---". The other
         * strings, including endTime and the station times, can come back null.
         */
        public static class TicketInfo {
            private String busName;// 班次名
            private double ticketPrice;// 车票价格
            private int ticketType;// 票种:1=单次票,2=套票
            private List<String> ticketDates;// 车票使用日期
            private int ticketNum;// 车票数量
            private String startTime;// 发车时间
            private String endTime;// 到达时间
            private String upStationName;// 上车站点
            private String upStationTime;// 上车站点时间
            private String downStationName;// 下车站点
            private String startStationName;// 出发站的名字
            private String endStationName;// 终点站的名字
            private String seatNum;// 座位号

            private int pkgType;// 套票类型:1=时间段,2=次数
            private String pkgName;// 套票名
            private int pkgNum;// 使用次数
            private String pkgStartDate;// 使用起始日期
            private String pkgEndDate;// 使用截至日期

            public String getSeatNum() {
                return seatNum;
            }

            public String getBusName() {
                return busName;
            }

            public String getUpStationName() {
                return upStationName;
            }

            public String getDownStationName() {
                return downStationName;
            }

            public String getUpStationTime() {
                return upStationTime;
            }

            public double getTicketPrice() {
                return ticketPrice;
            }

            public int getTicketType() {
                return ticketType;
            }

            /**
             * Returns the list as parsed, so it can be null. This differs from the list getters in
             * the other beans, which build an empty fallback.
             */
            public List<String> getTicketDates() {
                return ticketDates;
            }

            public int getTicketNum() {
                return ticketNum;
            }

            public int getPkgType() {
                return pkgType;
            }

            public String getPkgName() {
                return pkgName;
            }

            public int getPkgNum() {
                return pkgNum;
            }

            public String getPkgStartDate() {
                return pkgStartDate;
            }

            public String getPkgEndDate() {
                return pkgEndDate;
            }

            /**
             * TextUtils.isEmpty treats null and "" alike, so both show as "---". A string of
             * spaces has nonzero length and passes through unchanged.
             */
            public String getStartTime() {
                return TextUtils.isEmpty(startTime) ? "---" : startTime;
            }

            /**
             * No placeholder here, so a missing end time returns null rather than "---".
             */
            public String getEndTime() {
                return endTime;
            }

            /**
             * Same rule as getStartTime: null or "" becomes "---", anything else is returned as
             * is.
             */
            public String getStartStationName() {
                return TextUtils.isEmpty(startStationName) ? "---" : startStationName;
            }

            public String getEndStationName() {
                return TextUtils.isEmpty(endStationName) ? "---" : endStationName;
            }
        }

        /**
         * Holds the amounts for one order as separate doubles. Nothing in this class derives or
         * cross-checks them, for example payFee against the other fees and discounts.
         */
        public static class OrderInfo {
            private long orderId;// 订单Id
            private String createTime;// 下单时间
            private double originalPrice;// 原价
            private double discountAmount;// 活动优惠(会员优惠)
            private double ticketAmount;// 车票总额
            private double breakfastFee;// 早餐费用
            private int payType;// 支付方式
            private String payTime;// 支付时间
            private int payStatus;// 支付状态:1=已支付,0=未支付
            private double payFee;// 实付金额
            private double memberAmount;// 会员折扣优惠

            /**
             * The id is a primitive long, so an order parsed without one reads as 0, not the -1
             * that MyTourEntity reports.
             */
            public long getOrderId() {
                return orderId;
            }

            public double getOriginalPrice() {
                return originalPrice;
            }

            public double getDiscountAmount() {
                return discountAmount;
            }

            public double getTicketAmount() {
                return ticketAmount;
            }

            public double getBreakfastFee() {
                return breakfastFee;
            }

            public int getPayType() {
                return payType;
            }

            public String getPayTime() {
                return payTime;
            }

            /**
             * Returned as the raw int code; no other value is mapped or rejected here.
             */
            public int getPayStatus() {
                return payStatus;
            }

            public double getPayFee() {
                return payFee;
            }

            public double getMemberAmount() {
                return memberAmount;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
