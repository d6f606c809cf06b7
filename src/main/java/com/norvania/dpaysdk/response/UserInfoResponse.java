/*
 * Reads the same user fields as AccountBalanceResponse from a SUCCESS body: id, status, consume,
 * recharge and present totals, email and email status.
 */
package com.norvania.dpaysdk.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.ui.JsonUtils;

public class UserInfoResponse extends BaseResponse {

	private int uin;
	/**
	 * Comes from the "ustatus" key, while eStatus below comes from "estatus" and is returned by
	 * getEmailStatus.
	 */
	private int userStatus;
	private float consumeTotal;
	private float rechargeTotal;
	private float presentTotal;
	private String email;
	private int eStatus;

	public UserInfoResponse(RawResponse netResponse) {
		super(netResponse);
	}

	@Override
	void parseData(String data) {
		try {
			// Fields are filled only on SUCCESS, with 0 or "" passed to JsonUtils as the fallback.
			// Otherwise the numbers stay 0 and email stays null.
			if (header.result == ResultCode.SUCCESS) {
				JSONObject json = new JSONObject(data);
				uin = JsonUtils.optInt(json, "uin", 0);
				userStatus = JsonUtils.optInt(json, "ustatus", 0);
				consumeTotal = JsonUtils.optFloat(json, "consume_total", 0);
				rechargeTotal = JsonUtils.optFloat(json, "recharge_total", 0);
				presentTotal = JsonUtils.optFloat(json, "present_total", 0);
				email = JsonUtils.optString(json, "email", "");
				eStatus = JsonUtils.optInt(json, "estatus", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getUin() {
		return uin;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public float getConsumeTotal() {
		return consumeTotal;
	}

	public float getRechargeTotal() {
		return rechargeTotal;
	}

	public float getPresentTotal() {
		return presentTotal;
	}
	
	public int getEmailStatus() {
		return eStatus;
	}

	public String getEmail() {
		return email;
	}

}
