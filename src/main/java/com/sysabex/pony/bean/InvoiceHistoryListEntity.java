/*
 * Holds one page of invoice records, each with billing, recipient, payment, delivery and fee
 * details. Amount and mail fee are boxed Doubles and are turned into display strings, with "---"
 * standing in for a missing value. Records implement Serializable, and the data and list getters
 * return fresh empty objects instead of null.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 发票
 */
public class InvoiceHistoryListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // Not cached: every call while data is null gets its own empty Data with pageNo and
        // pageCount at 0.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private int pageNo;
        private int pageCount;
        /**
         * Declared as ArrayList, not List, so the getter hands back the concrete type.
         */
        private ArrayList<InvoiceHistoryEntity> invoiceList;

        public ArrayList<InvoiceHistoryEntity> getInvoiceList() {
            // When invoiceList is null a new empty ArrayList is returned per call and is not kept.
            return invoiceList == null ? new ArrayList<InvoiceHistoryEntity>() : invoiceList;
        }

        public int getPageNo() {
            return pageNo;
        }

        public int getPageCount() {
            return pageCount;
        }

        /**
         * Serializable so a record can be passed in serialized form; its boxed and String fields
         * serialize as they are.
         */
        public static class InvoiceHistoryEntity implements Serializable {
            /**
             * Boxed Long that stays null when absent; unboxing it would throw.
             */
            private Long sn;
            private String billName;
            private String billTime;
            private int status;
            private int bill_nums;
            private String payTime;
            private String buyUser;
            private String remark;
            private String invoHeader;
            /**
             * invoiceType and payType are boxed Integers and may be null, so callers comparing
             * them to int literals must check for null first.
             */
            private Integer invoiceType;
            private String invoContent;
            /**
             * Boxed, so a missing amount stays null and getAmount can show "---" instead of a
             * misleading 0.
             */
            private Double amount;
            private String reciProvince;
            private String reciCity;
            private String reciCounty;
            private String reciAddr;
            private String reciName;
            private String reciPhone;
            private Integer payType;
            private String express;
            private String expressNum;
            private Double mailFee;

            private String requestTime;

            public Long getSn() {
                return sn;
            }

            public String getInvoHeader() {
                return invoHeader;
            }

            public Integer getInvoiceType() {
                return invoiceType;
            }

            public String getInvoContent() {
                return invoContent;
            }

            /**
             * Null gives "---"; otherwise at most two fraction digits with trailing zeros dropped,
             * so 25.0 gives "25", 12.5 gives "12.5" and 99.999 rounds to "100".
             */
            public String getAmount() {
                String amountStr = "---";
                if(amount != null){
                    DecimalFormat df = new DecimalFormat("######.##");
                    amountStr = df.format(amount.doubleValue());
                }
                return amountStr;
            }

            public String getReciProvince() {
                return reciProvince;
            }

            public String getReciCity() {
                return reciCity;
            }

            public String getReciCounty() {
                return reciCounty;
            }

            public String getReciAddr() {
                return reciAddr;
            }

            public String getReciName() {
                return reciName;
            }

            public String getReciPhone() {
                return reciPhone;
            }

            public Integer getPayType() {
                return payType;
            }

            public String getExpress() {
                return express;
            }

            public String getExpressNum() {
                return expressNum;
            }

            public String getMailFee() {
                // The formatter is built before the null check, so it is created even when the
                // result is "---".
                DecimalFormat df = new DecimalFormat("######.##");
                String mailFeeStr = "---";
                // Same formatting as getAmount: 8.0 gives "8", 6.5 gives "6.5" and a null fee
                // gives "---".
                if(mailFee != null){
                    mailFeeStr = df.format(mailFee.doubleValue());
                }
                return mailFeeStr;
            }

            public String getRequestTime() {
                return requestTime;
            }

            public int getStatus() {
                // Primitive status code that reads 0 when absent.
                return status;
            }

            public String getBillTime() {
                return billTime;
            }

            public String getBillName() {
                return billName;
            }

            public int getBill_nums() {
                // Primitive int, so a missing count reads as 0.
                return bill_nums;
            }

            public String getPayTime() {
                return payTime;
            }

            public String getBuyUser() {
                return buyUser;
            }

            public String getRemark() {
                return remark;
            }
        }
    }
}
