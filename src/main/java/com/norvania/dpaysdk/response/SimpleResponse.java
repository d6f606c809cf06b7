/*
 * Reply type whose only content is the inherited result; the body is not parsed.
 */
package com.norvania.dpaysdk.response;

public class SimpleResponse extends BaseResponse {

    public SimpleResponse(RawResponse netResponse) {
        super(netResponse);
    }
}
