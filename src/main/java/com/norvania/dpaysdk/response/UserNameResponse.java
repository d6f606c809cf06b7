/*
 * Reads one "uname" string from a SUCCESS body. getUname returns null on other results or bad
 * JSON.
 */
package com.norvania.dpaysdk.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.ui.JsonUtils;

public class UserNameResponse extends BaseResponse {
	
	/**
	 * It is package-private, so classes in this package can read it directly as well as through
	 * getUname.
	 */
	String uname;

	public UserNameResponse(RawResponse netResponse) {
		super(netResponse);
	}

	@Override
	void parseData(String data) {
		try {
			if (header.result == ResultCode.SUCCESS) {
				JSONObject json = new JSONObject(data);
				uname = JsonUtils.optString(json, "uname", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUname() {
		return uname;
	}
	
}
