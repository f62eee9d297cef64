/*
 * Pairs an order number with a payment channel as a request body, both fixed at construction.
 */
package com.welbevia.datalibrary.postreq;

/**
 * Body of pingCharge.
 */
public class PaymentReq {
    private String orderNo;
    private String channel;

    public PaymentReq(String orderNo, String channel) {
        this.orderNo = orderNo;
        this.channel = channel;
    }
}
