package com.norvania.dpaysdk.response;

/**
 * Adds no parsing of its own beyond BaseResponse.
 */
public class EmptyResponse2 extends BaseResponse {

	public EmptyResponse2(RawResponse netResponse) {
		super(netResponse);
	}

}
