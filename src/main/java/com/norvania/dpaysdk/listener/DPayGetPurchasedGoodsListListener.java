/*
 * Callback for the purchased goods list; it receives the result code and a list of
 * DPayGoodsRecordItem entries.
 */
package com.norvania.dpaysdk.listener;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.entity.DPayGoodsRecordItem;

import java.util.ArrayList;

public abstract class DPayGetPurchasedGoodsListListener extends DPayListener {

    /**
     * 获取已购买商品列表
     */
    public abstract void onGetPurchasedGoodsList(DPayResultCode resultCode, ArrayList<DPayGoodsRecordItem> goods);
}
