/*
 * Request code 19, sent with only the common device and app fields.
 */
package com.norvania.dpaysdk.request;

public class UserNameRequest extends BaseRequest {
    public UserNameRequest() {
        requestCode = 19;
    }
}
