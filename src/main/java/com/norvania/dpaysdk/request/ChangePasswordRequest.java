/*
 * Request code 5 sends a user name with the old and new password as uname, oldpwd and newpwd,
 * encrypted by the default type.
 */
package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends BaseRequest {
    private String userName;
    private String oldPassword;
    private String newPassword;

    public ChangePasswordRequest(String uName, String oldPassword, String newPassword) {
        this.userName = uName;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        requestCode = 5;
    }

    /**
     * A null argument leaves its key out, since JSONObject.put with a null value removes the
     * mapping.
     */
    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("uname", userName);
            postData.put("oldpwd", oldPassword);
            postData.put("newpwd", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }
}
