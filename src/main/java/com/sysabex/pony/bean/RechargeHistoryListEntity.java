/*
 * Models one page of recharge history: the page number, the page count and a list of records, each
 * with an id, a payment type and name, a category, a payment time and an amount. getData and
 * getRechargeList substitute fresh empty objects for missing fields. An absent page therefore
 * reads as page 0 of 0 with no records and never as null.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值历史列表
 */
public class RechargeHistoryListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private int pageCount;// 总页数
        private int pageNo;// 当前页
        private List<RechargeHistoryEntity> rechargeList;

        public int getPageCount() {
            return pageCount;
        }

        public int getPageNo() {
            return pageNo;
        }

        /**
         * The empty fallback list is created per call and not stored on the Data, so changes made
         * to it do not persist.
         */
        public List<RechargeHistoryEntity> getRechargeList() {
            return rechargeList == null ? new ArrayList<>() : rechargeList;
        }


        public static class RechargeHistoryEntity {
            private Long rechargeId;// 充值记录Id
            private int payType;// 支付类型
            private int category;// 充值类型:1=占座,2=加盟商返点
            private String payTypeName;// 支付方式名称
            private String payTime;// 支付时间
            private double amount;// 金额

            /**
             * The boxed id is returned as is, so a record without one yields null. Assigning it to
             * a long would then throw a NullPointerException.
             */
            public Long getRechargeId() {
                return rechargeId;
            }

            public int getPayType() {
                return payType;
            }

            public int getCategory() {
                return category;
            }

            public String getPayTypeName() {
                return payTypeName;
            }

            public String getPayTime() {
                return payTime;
            }

            public double getAmount() {
                return amount;
            }
        }
    }
}
