/*
 * Reply type with no parsed payload; callers read only the result from the inherited header.
 */
package com.norvania.dpaysdk.response;

public class EmptyResponse extends BaseResponse {
    public EmptyResponse(RawResponse netResponse) {
        super(netResponse);
    }
}
