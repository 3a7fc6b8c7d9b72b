/*
 * Holds one order as public string fields, with order status and payment status each kept as a
 * code plus a display name.
 */
package com.draberia.bean;

public class OrderItem {

    public String orderStatusCode;
    public String orderStatusName;
    public String owner;
    public String paymentStatusCode;
    public String paymentStatusName;
    public String plateNum;
    public String dateCreated;
    public String orderId;
}
