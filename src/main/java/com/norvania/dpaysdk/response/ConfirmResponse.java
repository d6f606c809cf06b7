/*
 * Carries only the base result for a confirmation reply; parseData is not overridden, so any body
 * is ignored.
 */
package com.norvania.dpaysdk.response;

public class ConfirmResponse extends BaseResponse {
    public ConfirmResponse(RawResponse netResponse) {
        super(netResponse);
    }
}
