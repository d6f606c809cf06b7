/*
 * Builds an email-binding request; the constructor stores the three strings and appendParams
 * writes them into the shared JSON object.
 */
package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request code 20 sends uname, upwd and email. A null value leaves its key out.
 */
public class BindMailRequest extends BaseRequest {
    private String userName;
    private String password;
    private String email;

    public BindMailRequest(String userName, String password, String email) {
        this.userName = userName;
        this.password = password;
        this.email = email;
        requestCode = 20;
    }

    @Override
    protected String appendParams(JSONObject postData) {
        // A JSONException is only printed, so the base fields are still added and the request goes
        // on with whatever keys were set.
        try {
            postData.put("uname", userName);
            postData.put("upwd", password);
            postData.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Hands the same filled object to the base implementation and returns its result.
        return super.appendParams(postData);
    }
}
