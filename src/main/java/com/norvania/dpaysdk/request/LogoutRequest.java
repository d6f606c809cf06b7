package com.norvania.dpaysdk.request;

/**
 * Request code 24 sends only the common app and device fields.
 */
public class LogoutRequest extends BaseRequest {
    public LogoutRequest() {
        requestCode = 24;
    }
}
