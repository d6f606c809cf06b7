/*
 * A plain holder for an order: user, order id, amount, status, date and its purchase lines.
 */
package com.norvania.dpaysdk.entity;

import java.util.ArrayList;

public class DPayGoodsOrder {
    /**
     * 用户id
     */
    public int userId;
    public String orderId;

    /**
     * 订单金额
     */
    public float amount;
    public int status;
    public int orderDate;

    public ArrayList<DPayPurchase> purchases;
}
