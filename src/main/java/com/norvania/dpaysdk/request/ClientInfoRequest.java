package com.norvania.dpaysdk.request;

/**
 * Request code 27 sends only the common app and device fields.
 */
public class ClientInfoRequest extends BaseRequest {
    public ClientInfoRequest() {
        requestCode = 27;
    }
}
