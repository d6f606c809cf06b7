/*
 * Callback for a goods-consume call; the subclass receives only the result code.
 */
package com.norvania.dpaysdk.listener;

import com.norvania.dpaysdk.DPayResultCode;

public abstract class DPayConsumeGoodsListener extends DPayListener {

    /**
     * 消费商品
     */
    public abstract void onConsumeGoods(DPayResultCode resultCode);
}
