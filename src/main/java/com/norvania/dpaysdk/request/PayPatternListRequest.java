/*
 * Request code 18, sent with only the common device and app fields.
 */
package com.norvania.dpaysdk.request;

public class PayPatternListRequest extends BaseRequest {
    public PayPatternListRequest() {
        requestCode = 18;
    }
}
