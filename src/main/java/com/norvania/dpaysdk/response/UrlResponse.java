/*
 * Reads a single "url" string from a SUCCESS body. getUrl returns null on any other result or when
 * the body is not valid JSON.
 */
package com.norvania.dpaysdk.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.ui.JsonUtils;

public class UrlResponse extends BaseResponse {

	private String url;

	public UrlResponse(RawResponse netResponse) {
		super(netResponse);
	}

	@Override
	void parseData(String data) {
		try {
			if (header.result == ResultCode.SUCCESS) {
				JSONObject json = new JSONObject(data);
				url = JsonUtils.optString(json, "url", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUrl() {
		return url;
	}

}
