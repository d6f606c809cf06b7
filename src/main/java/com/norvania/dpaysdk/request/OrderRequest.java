/*
 * Request code 22 sends one order id as order_id on top of the common fields.
 */
package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRequest extends BaseRequest {
    private String orderId;

    public OrderRequest(String orderId) {
        this.orderId = orderId;
        requestCode = 22;
    }

    /**
     * A null orderId leaves order_id out of the body.
     */
    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }
}
