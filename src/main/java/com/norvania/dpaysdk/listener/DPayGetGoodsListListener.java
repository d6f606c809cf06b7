/*
 * Callback for a goods list query; it receives the result code and a list of DPayGoods.
 */
package com.norvania.dpaysdk.listener;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.entity.DPayGoods;

import java.util.ArrayList;

public abstract class DPayGetGoodsListListener extends DPayListener {

    /**
     * 获取商品列表
     */
    public abstract void onGetGoodsList(DPayResultCode resultCode, ArrayList<DPayGoods> goods);
}
