/*
 * Request code 13 sends a list of goods ids as one comma-joined string under pid.
 */
package com.norvania.dpaysdk.request;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsIdsRequest extends BaseRequest {
    private String goodsIds;

    /**
     * The list needs at least one element or get(0) throws; [3, 7, 9] becomes "3,7,9", and a null
     * element becomes "null".
     */
    public GoodsIdsRequest(ArrayList<Integer> goodsIds) {
        this.goodsIds = "" + String.valueOf(goodsIds.get(0));
        int size = goodsIds.size();
        for (int i = 1; i < size; i++) {
            this.goodsIds = String.valueOf(this.goodsIds) + "," + goodsIds.get(i);
        }
        requestCode = 13;
    }

    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("pid", goodsIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }
}
