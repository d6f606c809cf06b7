/*
 * Reads a pay status number and an extra string from a SUCCESS response body. On any other result
 * or unparseable data, payStatus stays 0 and extra stays null.
 */
package com.norvania.dpaysdk.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.ui.JsonUtils;

public class RechargeStatusResponse extends BaseResponse {

	/**
	 * It is 0 both when the server sends 0 and when parsing was skipped, so check the result code
	 * before relying on it.
	 */
	private int payStatus;
	private String extra;

	public RechargeStatusResponse(RawResponse netResponse) {
		super(netResponse);
	}

	@Override
	void parseData(String data) {
		try {
			if (header.result == ResultCode.SUCCESS) {
				JSONObject json = new JSONObject(data);
				payStatus = JsonUtils.optInt(json, "paystatus", 0);
				extra = JsonUtils.optString(json, "extra", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getPayStatus() {
		return payStatus;
	}
	
	public String getExtra() {
		return extra;
	}

}
