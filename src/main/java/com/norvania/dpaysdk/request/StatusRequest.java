package com.norvania.dpaysdk.request;

/**
 * Request code 28 sends only the common app and device fields.
 */
public class StatusRequest extends BaseRequest {
    public StatusRequest() {
        requestCode = 28;
    }
}
