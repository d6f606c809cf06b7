/*
 * Requests one page of goods filtered by consumption type and category; the four constructor
 * arguments are stored and later written into the JSON body by appendParams.
 */
package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request code 9 sends ptype, pcid, page and limit, the same keys PurchasedGoodsListRequest sends
 * under code 26.
 */
public class GoodsListRequest extends BaseRequest {
    private String consumptionType;
    private int categoryId;
    private int page;
    private int itemCountPerPage;

    public GoodsListRequest(String consumptionType, int categoryId, int page, int itemCountPerPage) {
        this.consumptionType = consumptionType;
        this.categoryId = categoryId;
        this.page = page;
        this.itemCountPerPage = itemCountPerPage;
        requestCode = 9;
    }

    @Override
    protected String appendParams(JSONObject postData) {
        try {
            // JSONObject.put with a null value removes the key, so a null consumptionType sends no
            // ptype, while the three ints are always written.
            postData.put("ptype", consumptionType);
            postData.put("pcid", categoryId);
            postData.put("page", page);
            postData.put("limit", itemCountPerPage);
        } catch (JSONException e) {
            // The exception is only printed, and super.appendParams still runs on whatever keys
            // were added before the failure.
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }
}
