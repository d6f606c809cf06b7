package com.norvania.dpaysdk.request;

/**
 * Request code 23 sends only the common app and device fields.
 */
public class AppInfoRequest extends BaseRequest {
    public AppInfoRequest() {
        requestCode = 23;
    }
}
