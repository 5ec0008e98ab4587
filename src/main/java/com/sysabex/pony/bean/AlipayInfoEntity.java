/*
 * Holds a response whose data section carries three strings: alipayString, sign and signType. A
 * missing section is replaced by an empty Data, whose getters then return null rather than
 * throwing.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

public class AlipayInfoEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private String alipayString;
        private String sign;
        private String signType;

        public String getAlipayString() {
            return alipayString;
        }

        public String getSign() {
            return sign;
        }

        public String getSignType() {
            return signType;
        }

    }
}
