package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request code 11 consumes number units of one goods item, sent as pid and num.
 */
public class ConsumeGoodsRequest extends BaseRequest {
    private int goodsId;
    private int number;

    public ConsumeGoodsRequest(int goodsId, int number) {
        this.goodsId = goodsId;
        this.number = number;
        requestCode = 11;
    }

    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("pid", goodsId);
            postData.put("num", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }
}
