/*
 * Holds one page of coupons with page count and page number. Each coupon exposes its amount both
 * as a formatted string and as the raw double, and dates fall back to "---" when empty. The data
 * and list getters return fresh empty objects instead of null.
 */
package com.sysabex.pony.bean;

import android.text.TextUtils;

import com.sysabex.pony.network.BaseEntity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券
 */
public class CouponListEntity extends BaseEntity {
    /**
     * Protected rather than private, so subclasses can read data directly and bypass the null
     * fallback in getData.
     */
    protected Data data;

    public Data getData() {
        // A new empty Data is created on every call while data is null.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private int pageCount;
        private int pageNo;
        private List<CouponEntity> coupons;

        public int getPageNo() {
            return pageNo;
        }

        public int getPageCount() {
            return pageCount;
        }

        public List<CouponEntity> getCoupons() {
            // Returns a fresh, unstored empty list when coupons is null.
            return coupons == null ? new ArrayList<CouponEntity>() : coupons;
        }

        /**
         * Serializable so a coupon can be passed in serialized form; all its fields are primitives
         * or Strings.
         */
        public static class CouponEntity implements Serializable {
            private int couponId;
            private int couponType;
            private int couponMode;
            private String name;
            private double amount;
            private String city;
            private String validStartDate;
            private String validDate;
            private int validStatus;


            public int getCouponId() {
                return couponId;
            }

            public int getCouponType() {
                return couponType;
            }

            public int getCouponMode() {
                return couponMode;
            }

            public String getName() {
                return name;
            }

            /**
             * The pattern keeps at most two fraction digits, drops trailing zeros, uses no
             * grouping and no minimum integer digit: 10.0 gives "10", 12.5 gives "12.5", 3.456
             * gives "3.46" and 0.5 gives ".5". The decimal separator follows the default locale,
             * and a new formatter is built on each call.
             */
            public String getAmount() {
                DecimalFormat df = new DecimalFormat("######.##");
                return df.format(amount);
            }

            public double getAmountDouble() {
                // Raw value for arithmetic; a missing amount reads as 0.0.
                return amount;
            }

            public String getCity() {
                return city;
            }

            public String getValidStartDate() {
                // Empty or null dates become "---" so the text is never blank; validDate is
                // handled the same way below.
                return TextUtils.isEmpty(validStartDate) ? "---" : validStartDate;
            }

            public String getValidDate() {
                return TextUtils.isEmpty(validDate) ? "---" : validDate;
            }

            public int getValidStatus() {
                return validStatus;
            }
        }
    }
}
