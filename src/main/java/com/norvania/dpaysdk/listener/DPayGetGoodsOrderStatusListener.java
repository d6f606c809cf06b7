/*
 * Callback for an order status query; it receives the result code and one DPayGoodsOrder.
 */
package com.norvania.dpaysdk.listener;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.entity.DPayGoodsOrder;

public abstract class DPayGetGoodsOrderStatusListener extends DPayListener {

    /**
     * 查询订单信息
     */
    public abstract void onGetGoodsOrderStatus(DPayResultCode resultCode, DPayGoodsOrder order);
}
