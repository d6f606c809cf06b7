/*
 * Reads the session id from a SUCCESS body, or a public key when the result is
 * INVALIDATE_PUBLIC_KEY. At most one of the two is filled and the other stays null.
 */
package com.norvania.dpaysdk.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.ui.JsonUtils;

public class SessionResponse extends BaseResponse {

	String sessionId;
	String publicKey;

	public SessionResponse(RawResponse netResponse) {
		super(netResponse);
	}

	@Override
	void parseData(String data) {
		try {
			if (header.result == ResultCode.SUCCESS) {
				JSONObject json = new JSONObject(data);
				sessionId = JsonUtils.optString(json, "sessionid", "");
			} else if (header.result == ResultCode.INVALIDATE_PUBLIC_KEY) {
				JSONObject json = new JSONObject(data);
				publicKey = JsonUtils.optString(json, "publickey", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSessionId() {
		return sessionId;
	}
	
	public String getPublicKey() {
		return publicKey;
	}

}
