/*
 * Holds a recharge token, pay status and extra text parsed from the response, alongside the two
 * recharge ids the caller passed in. The ids are kept whatever the result.
 */
package com.norvania.dpaysdk.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.ui.JsonUtils;

public class RechargeTokenResponse extends BaseResponse {
	
	private String rechargeId, uRechargeId;
	private String token;
	int paymentStatus;
	String extra;

	public RechargeTokenResponse(RawResponse netResponse, String rechargeId, String uRechargeId) {
		super(netResponse);
		this.rechargeId = rechargeId;
		this.uRechargeId = uRechargeId;
	}

	@Override
	void parseData(String data) {
		try {
			// Unlike the other responses, the body is parsed before the result check, so a
			// non-JSON body prints a stack trace even on failure results. The ids set in the
			// constructor are unaffected.
			JSONObject json = new JSONObject(data);
			if (header.result == ResultCode.SUCCESS) {
				token = JsonUtils.optString(json, "token", "");
				paymentStatus = JsonUtils.optInt(json, "paystatus", 0);
				extra = JsonUtils.optString(json, "extra", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getRechargeId() {
		return rechargeId;
	}
	
	public String getURechargeId() {
		return uRechargeId;
	}

	public String getToken() {
		return token;
	}
	
	public String getExtra() {
		return extra;
	}
}
