package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request code 16 logs out the user with this id, sent as uin.
 */
public class LogoutRequest extends BaseRequest {
    private int userId;

    public LogoutRequest(int userId) {
        this.userId = userId;
        requestCode = 16;
    }

    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("uin", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }
}
