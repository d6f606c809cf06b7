/*
 * Request code 28, sent with only the common device and app fields.
 */
package com.norvania.dpaysdk.request;

public class AgreementUrlRequest extends BaseRequest {
    public AgreementUrlRequest() {
        requestCode = 28;
    }
}
