/*
 * Request code 2 sends the user name and password as uname and upwd on top of the common fields.
 */
package com.norvania.dpaysdk.request;

import com.norvania.dpaysdk.ui.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest {
    private String userName;
    private String password;

    public LoginRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
        requestCode = 2;
    }

    /**
     * Errors are logged under TAG, which reads "BaseRequest" because the tag is inherited.
     */
    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("uname", userName);
            postData.put("upwd", password);
        } catch (JSONException e) {
            Logger.logWithTag(TAG, e.toString());
        }
        return super.appendParams(postData);
    }
}
