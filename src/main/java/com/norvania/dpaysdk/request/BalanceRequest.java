/*
 * Request code 27, sent with only the common device and app fields.
 */
package com.norvania.dpaysdk.request;

public class BalanceRequest extends BaseRequest {
    public BalanceRequest() {
        requestCode = 27;
    }
}
