/*
 * Request code 15 sends a user id as uin plus free-text content and contact, added to the common
 * fields.
 */
package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest extends BaseRequest {
    private int userId;
    private String content;
    private String contact;

    public FeedbackRequest(int userId, String content, String contact) {
        this.userId = userId;
        this.content = content;
        this.contact = contact;
        requestCode = 15;
    }

    /**
     * A JSON error only prints a stack trace; keys put before it are still sent.
     */
    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("uin", userId);
            postData.put("content", content);
            postData.put("contact", contact);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }
}
