/*
 * Request code 17 sends a user name and email as uname and email over the common fields.
 */
package com.norvania.dpaysdk.request;

import com.norvania.dpaysdk.ui.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordRequest extends BaseRequest {
    private String userName;
    private String email;

    public ResetPasswordRequest(String userName, String email) {
        this.userName = userName;
        this.email = email;
        requestCode = 17;
    }

    /**
     * Errors go to Logger under TAG, which is "BaseRequest" here too.
     */
    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("uname", userName);
            postData.put("email", email);
        } catch (JSONException e) {
            Logger.logWithTag(TAG, e.toString());
        }
        return super.appendParams(postData);
    }
}
