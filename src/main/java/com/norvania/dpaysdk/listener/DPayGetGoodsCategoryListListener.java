/*
 * Callback for a goods category list query; it receives the result code and a list of
 * DPayGoodsCategory entries.
 */
package com.norvania.dpaysdk.listener;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.entity.DPayGoodsCategory;

import java.util.ArrayList;

public abstract class DPayGetGoodsCategoryListListener extends DPayListener {

    /**
     * 获取商品类型列表
     */
    public abstract void onGetGoodsCategoryList(DPayResultCode resultCode, ArrayList<DPayGoodsCategory> categories);
}
