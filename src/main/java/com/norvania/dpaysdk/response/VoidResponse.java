/*
 * Adds no fields or parsing of its own, so only what BaseResponse holds is available.
 */
package com.norvania.dpaysdk.response;

public class VoidResponse extends BaseResponse {

	public VoidResponse(RawResponse netResponse) {
		super(netResponse);
	}

}
