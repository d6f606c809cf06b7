package com.norvania.dpaysdk.request;

/**
 * Request code 18 sends only the common app and device fields.
 */
public class ConfigRequest extends BaseRequest {
    public ConfigRequest() {
        requestCode = 18;
    }
}
