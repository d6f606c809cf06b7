/*
 * Callback for the detailed record of one purchased goods item, passed as a DPayGoodsRecordDetail
 * with the result code.
 */
package com.norvania.dpaysdk.listener;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.entity.DPayGoodsRecordDetail;

public abstract class DPayGetGoodsRecordDetailListener extends DPayListener {

    /**
     * 获取已购买商品的详细记录
     */
    public abstract void onGetGoodsRecordDetail(DPayResultCode resultCode, DPayGoodsRecordDetail detail);
}
