/*
 * Adds no fields or parsing of its own, so only what BaseResponse holds is available.
 */
package com.norvania.dpaysdk.response;

public class LogoutResponse extends BaseResponse {

	public LogoutResponse(RawResponse netResponse) {
		super(netResponse);
	}

}
