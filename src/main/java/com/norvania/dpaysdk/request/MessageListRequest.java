/*
 * Builds the body of list request 14: the constructor stores the filter and paging values and sets
 * the code, and appendParams adds them before BaseRequest adds its own fields.
 */
package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request code 14 lists items filtered by type, with paging, sent as type, page and limit.
 */
public class MessageListRequest extends BaseRequest {
    private int type;
    private int page;
    /**
     * Sent under the key "limit".
     */
    private int itemCountPerPage;

    public MessageListRequest(int type, int page, int itemCountPerPage) {
        this.type = type;
        this.page = page;
        this.itemCountPerPage = itemCountPerPage;
        requestCode = 14;
    }

    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("type", type);
            postData.put("page", page);
            postData.put("limit", itemCountPerPage);
        } catch (JSONException e) {
            // A failed put only prints its trace, and the method still returns the base result, so
            // the request can go out without the later keys.
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }
}
