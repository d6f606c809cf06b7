package com.norvania.dpaysdk.request;

/**
 * Request code 19 sends only the common app and device fields.
 */
public class RefreshRequest extends BaseRequest {
    public RefreshRequest() {
        requestCode = 19;
    }
}
