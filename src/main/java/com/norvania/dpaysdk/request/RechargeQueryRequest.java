/*
 * Request code 7 queries a recharge by its recharge number and urecharge id, sent as
 * recharge_number and urecharge_id.
 */
package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeQueryRequest extends BaseRequest {
    private String rechargeId;
    private String uRechargeId;

    public RechargeQueryRequest(String rechargeId, String uRechargeId) {
        this.rechargeId = rechargeId;
        this.uRechargeId = uRechargeId;
        requestCode = 7;
    }

    /**
     * Null ids drop their keys instead of sending JSON null.
     */
    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("recharge_number", rechargeId);
            postData.put("urecharge_id", uRechargeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }
}
