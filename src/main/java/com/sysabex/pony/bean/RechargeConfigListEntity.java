/*
 * Holds a recharge configuration reply: a Data object with an array of config entries and a
 * recharge type. Each entry keeps its amounts as doubles and exposes both the raw values and
 * display strings built with DecimalFormat. The strings have at most two decimals and no grouping
 * separators. getData and getConfigs return their fields as parsed, so either can be null.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.text.DecimalFormat;

/**
 * 充值配置列表
 */
public class RechargeConfigListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private RechargeConfigEntity[] configs;
        private int rechargeType;// 充值类型:1=占座,2=加盟商返点

        public RechargeConfigEntity[] getConfigs() {
            return configs;
        }

        public int getRechargeType() {
            return rechargeType;
        }

        public static class RechargeConfigEntity {
            private int confId;// 配置Id
            private double rechargeAmount;// 充值金额
            private double giveAmount;// 赠送金额
            private double discountAmount;// 折后金额
            private int index;//序列

            public int getConfId() {
                return confId;
            }

            /**
             * The pattern "######.##" drops trailing zeros, and drops the point when there is no
             * fraction. For example, 100.0 gives "100", 99.50 gives "99.5" and 12.345 gives
             * "12.34" under DecimalFormat's default half-even rounding. A new formatter is built
             * per call.
             */
            public String getRechargeAmount() {
                DecimalFormat df = new DecimalFormat("######.##");
                return df.format(rechargeAmount);
            }

            public double getRechargeAmountDouble() {
                return rechargeAmount;
            }

            public double getGiveAmountDouble() {
                return giveAmount;
            }

            public String getGiveAmount() {
                DecimalFormat df = new DecimalFormat("######.##");
                return df.format(giveAmount);
            }

            /**
             * The two amounts are added before formatting, so a 100 recharge with a 20.5 bonus
             * shows "120.5". Rounding applies to the sum, not to each part.
             */
            public String getTotalAmount() {
                DecimalFormat df = new DecimalFormat("######.##");
                return df.format(giveAmount + rechargeAmount);
            }

            public double getDiscountAmount() {
                return discountAmount;
            }

            public int getIndex() {
                return index;
            }
        }
    }
}
