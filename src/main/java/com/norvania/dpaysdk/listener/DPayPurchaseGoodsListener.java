/*
 * Callback for a goods purchase; besides the result code it receives the order id, the purchased
 * items, a failing goods id as a string and the order amount.
 */
package com.norvania.dpaysdk.listener;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.entity.DPayPurchase;

import java.util.ArrayList;

public abstract class DPayPurchaseGoodsListener extends DPayListener {

    /**
     * 购买商品：订单号、购买的商品、出错的商品id、订单金额
     */
    public abstract void onPurchaseGoods(DPayResultCode resultCode, String orderId, ArrayList<DPayPurchase> purchases, String errorPid, float amount);
}
