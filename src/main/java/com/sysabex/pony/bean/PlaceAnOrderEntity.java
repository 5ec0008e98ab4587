/*
 * Wraps an order-placement reply whose Data carries only the order id; getData returns null when
 * the reply has none.
 */
package com.sysabex.pony.bean;

import com.sysabex.pony.network.BaseEntity;

/**
 * 下单
 */
public class PlaceAnOrderEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private long orderId;// 订单Id

        public long getOrderId() {
            return orderId;
        }
    }
}
