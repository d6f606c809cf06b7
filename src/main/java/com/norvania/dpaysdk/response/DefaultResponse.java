/*
 * Adds no fields or parsing of its own, so only what BaseResponse holds is available.
 */
package com.norvania.dpaysdk.response;

public class DefaultResponse extends BaseResponse {

	public DefaultResponse(RawResponse netResponse) {
		super(netResponse);
	}
	
}
