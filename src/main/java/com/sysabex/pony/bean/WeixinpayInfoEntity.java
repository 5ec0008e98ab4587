/*
 * Parsed reply that carries WeChat Pay parameters under data.payParas. Both getters return an
 * empty object when a part is missing, so a chain like getData().getPayParas().getSign() yields
 * null instead of throwing.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

/**
 * 微信支付参数：服务器下单后返回，原样交给微信。
 */
public class WeixinpayInfoEntity extends BaseEntity {
    /**
     * Filled by the JSON parser and stays null if the reply has no data.
     */
    private Data data;

    public Data getData() {
        // The substitute is a new object on each call and is never stored back.
        return data == null ? new Data() : data;
    }

    public static class Data {
        /**
         * The fields below map one-to-one to the keys in payParas.
         */
        private PayParas payParas;

        public PayParas getPayParas() {
            // A missing payParas gives an object whose getters all return null.
            return payParas == null ? new PayParas() : payParas;
        }

        /**
         * The reply's "package" key arrives as "mypackage", because NetWorkCallBack renames every
         * "package" in the body before parsing.
         */
        public static class PayParas {
            private String appid;
            private String partnerid;
            private String prepayid;
            private String mypackage;
            private String noncestr;
            private String timestamp;
            private String sign;

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getMypackage() {
                return mypackage;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
