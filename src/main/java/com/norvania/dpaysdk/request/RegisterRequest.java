/*
 * Request code 3 sends a new user name and password under the same uname and upwd keys that
 * LoginRequest uses.
 */
package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends BaseRequest {
    private String userName;
    private String password;

    public RegisterRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
        requestCode = 3;
    }

    /**
     * A JSON error prints a stack trace, and the body goes out with the keys already put.
     */
    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("uname", userName);
            postData.put("upwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }
}
