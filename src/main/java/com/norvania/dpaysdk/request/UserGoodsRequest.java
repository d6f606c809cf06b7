/*
 * Request code 10 sends a user id and a goods id as the integers uin and pid.
 */
package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGoodsRequest extends BaseRequest {
    private int userId;
    private int goodsId;

    public UserGoodsRequest(int userId, int goodsId) {
        this.userId = userId;
        this.goodsId = goodsId;
        requestCode = 10;
    }

    /**
     * pid goes out as a JSON number here, unlike GoodsIdsRequest, which sends it as a string.
     */
    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("uin", userId);
            postData.put("pid", goodsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }
}
