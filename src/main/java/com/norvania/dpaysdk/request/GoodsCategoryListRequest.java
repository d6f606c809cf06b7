/*
 * A paging request for goods categories; the two ints are stored at construction and written into
 * the JSON body by appendParams.
 */
package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request code 8 sends the page number and the per-page count as page and limit.
 */
public class GoodsCategoryListRequest extends BaseRequest {
    private int page;
    private int itemCountPerPage;

    public GoodsCategoryListRequest(int page, int itemCountPerPage) {
        this.page = page;
        this.itemCountPerPage = itemCountPerPage;
        requestCode = 8;
    }

    @Override
    protected String appendParams(JSONObject postData) {
        try {
            // The values pass through as given, with no range check here, so a zero or negative
            // page or limit reaches the server unchanged.
            postData.put("page", page);
            postData.put("limit", itemCountPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }
}
