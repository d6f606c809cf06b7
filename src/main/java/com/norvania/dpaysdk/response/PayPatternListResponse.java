/*
 * Turns a SUCCESS response body into a total count and a list of DPayRechargePattern entries.
 * There is one entry per object in the "list" array, each with payment id, type, name and image.
 */
package com.norvania.dpaysdk.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.entity.DPayRechargePattern;
import com.norvania.dpaysdk.ui.JsonUtils;

public class PayPatternListResponse extends BaseResponse {

	int total;
	ArrayList<DPayRechargePattern> patterns;
	
	public PayPatternListResponse(RawResponse netResponse) {
		super(netResponse);
	}

	@Override
	void parseData(String data) {
		// Created before the result check, so getPatterns returns an empty list, not null, on a
		// failure result or bad JSON.
		patterns = new ArrayList<DPayRechargePattern>();
		try {
			if (header.result == ResultCode.SUCCESS) {
				JSONObject json = new JSONObject(data);
				total = JsonUtils.optInt(json, "total", 0);
				// getJSONArray throws when "list" is absent or not an array, so a body like
				// {"total":3} yields total 3 with an empty pattern list.
				JSONArray jsonPatternList = json.getJSONArray("list");
				int length = jsonPatternList.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonPattern = jsonPatternList.getJSONObject(i);
					DPayRechargePattern pattern = new DPayRechargePattern();
					pattern.paymentId = JsonUtils.optInt(jsonPattern, "paymentid", 0);
					pattern.paymentType = JsonUtils.optInt(jsonPattern, "paymenttype", 0);
					pattern.payName = JsonUtils.optString(jsonPattern, "payname", "");
					pattern.payImage = JsonUtils.optString(jsonPattern, "payimage", "");
					patterns.add(pattern);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<DPayRechargePattern> getPatterns() {
		return patterns;
	}

}
