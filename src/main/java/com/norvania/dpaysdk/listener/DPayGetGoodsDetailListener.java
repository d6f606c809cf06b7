/*
 * Callback for a goods detail query; the goods arrive as a list of DPayGoods with the result code.
 */
package com.norvania.dpaysdk.listener;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.entity.DPayGoods;

import java.util.ArrayList;

public abstract class DPayGetGoodsDetailListener extends DPayListener {

    /**
     * 获取商品详情
     */
    public abstract void onGetGoodsDetail(DPayResultCode resultCode, ArrayList<DPayGoods> goods);
}
