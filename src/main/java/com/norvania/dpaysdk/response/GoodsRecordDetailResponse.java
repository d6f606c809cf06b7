/*
 * Reads one goods record of a successful reply into a DPayGoodsRecordDetail: goods id and type,
 * bought, used and remaining counts, start and expiry times and availability.
 */
package com.norvania.dpaysdk.response;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.entity.DPayGoodsRecordDetail;
import com.norvania.dpaysdk.ui.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsRecordDetailResponse extends BaseResponse {

    /**
     * Parsed from "uin" but not exposed by any getter.
     */
    private int uin;
    private DPayGoodsRecordDetail detail;

    public GoodsRecordDetailResponse(RawResponse netResponse) {
        super(netResponse);
    }

    @Override
    void parseData(String data) {
        try {
            // Created inside the try before the result check, so a non-SUCCESS reply with a body
            // still returns a detail object with every field at its Java default.
            detail = new DPayGoodsRecordDetail();
            if (header.result == ResultCode.SUCCESS) {
                JSONObject json = new JSONObject(data);
                uin = JsonUtils.optInt(json, "uin", 0);
                detail.goodsId = JsonUtils.optInt(json, "pid", 0);
                detail.goodsType = JsonUtils.optInt(json, "ptype", 0);
                detail.buyCount = JsonUtils.optInt(json, "buy", 0);
                detail.useCount = JsonUtils.optInt(json, "used", 0);
                // remainCount comes from the key "balance".
                detail.remainCount = JsonUtils.optInt(json, "balance", 0);
                detail.startTime = JsonUtils.optInt(json, "starttime", 0);
                detail.expireTime = JsonUtils.optInt(json, "expiretime", 0);
                // Kept as an int here, while GoodsRecordListResponse turns the same key into a
                // boolean.
                detail.isAvailable = JsonUtils.optInt(json, "isavailable", 0);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public DPayGoodsRecordDetail getDetail() {
        return detail;
    }
}
