/*
 * Holds one page of a trip list reply: a Data page with the page number, the page count and a list
 * of trips, each trip carrying order, status, route and station fields. getData and getTriplist
 * never hand back null. When the parsed field is missing they build a fresh empty object, so
 * callers can chain calls such as getData().getTriplist().size() without checks. These fallbacks
 * are not stored, so each call on a missing field gets a new instance.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的行程
 */
public class MyTourListEntity extends BaseEntity {
    private Data data;

    /**
     * When the reply has no data, a new empty Data is returned on every call. It reads as page 0
     * of 0 with an empty trip list.
     */
    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private int pageNo;// 当前页数
        private int pageCount;// 总页数
        private List<MyTourEntity> tripList;// 行程列表

        public int getPageNo() {
            return pageNo;
        }

        public int getPageCount() {
            return pageCount;
        }

        /**
         * A missing list gives a new empty ArrayList that is not kept on the page, so items added
         * to it are lost. A parsed list is returned as the live field, so edits to it persist.
         */
        public List<MyTourEntity> getTriplist() {
            return tripList == null ? new ArrayList<>() : tripList;
        }

        public static class MyTourEntity {
            private Long orderId;// 订单Id
            private String createTime;// 下单时间
            private int status;// 状态:0=待付款,1=未上车,2=待行程,3=待评价,4=已评价
            private String statusDesc;// 状态描述
            private String busName;// 班次名称
            private String startStationName;// 出发城市
            private String endStationName;// 到达城市
            private int busType;// 是否包车:0=不包车,1=包车
            private String upStationName;// 上车站点
            private String downStationName;// 下车站点

            /**
             * The boxed field lets a missing id stay null, and it is reported here as -1. For
             * example, a trip parsed without orderId yields -1 instead of throwing when it is
             * unboxed to long.
             */
            public long getOrderId() {
                return orderId == null ? -1 : orderId;
            }

            public String getCreateTime() {
                return createTime;
            }

            public int getStatus() {
                return status;
            }

            public String getStatusDesc() {
                return statusDesc;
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

            public int getBusType() {
                return busType;
            }

            public String getUpStationName() {
                return upStationName;
            }

            public String getDownStationName() {
                return downStationName;
            }
        }
    }
}
