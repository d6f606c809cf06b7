/*
 * Builds the body of request 26: the constructor stores the filter and paging values and sets the
 * code, and appendParams adds them, then hands the object to BaseRequest.
 */
package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request code 26 sends ptype, pcid, page and limit, the same keys GoodsListRequest sends
 * under code 9.
 */
public class PurchasedGoodsListRequest extends BaseRequest {
    /**
     * Sent as the string "ptype", unlike the other fields, which go out as numbers.
     */
    private String consumptionType;
    /**
     * Sent under the key "pcid".
     */
    private int categoryId;
    private int page;
    private int itemCountPerPage;

    public PurchasedGoodsListRequest(String consumptionType, int categoryId, int page, int itemCountPerPage) {
        this.consumptionType = consumptionType;
        this.categoryId = categoryId;
        this.page = page;
        this.itemCountPerPage = itemCountPerPage;
        requestCode = 26;
    }

    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("ptype", consumptionType);
            postData.put("pcid", categoryId);
            postData.put("page", page);
            postData.put("limit", itemCountPerPage);
        } catch (JSONException e) {
            // A failed put only prints its trace, and the request is still built without the keys
            // after it.
            e.printStackTrace();
        }
        // The result is whatever BaseRequest.appendParams makes of the filled object.
        return super.appendParams(postData);
    }
}
