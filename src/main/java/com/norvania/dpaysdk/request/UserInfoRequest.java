package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request code 16 asks for one user's details by id, sent as uin.
 */
public class UserInfoRequest extends BaseRequest {
    private int userId;

    public UserInfoRequest(int userId) {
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
