/*
 * Request code 23, sent with only the common device and app fields.
 */
package com.norvania.dpaysdk.request;

public class AppDetailRequest extends BaseRequest {
    public AppDetailRequest() {
        requestCode = 23;
    }
}
