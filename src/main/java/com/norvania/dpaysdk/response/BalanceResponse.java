/*
 * Takes the consume, recharge and present totals out of a successful balance reply; parseData
 * fills the fields during base construction and the getters read them.
 */
package com.norvania.dpaysdk.response;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.ui.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceResponse extends BaseResponse {
    /**
     * Parsed from "uin" but not returned by any getter of this class.
     */
    private int uin;
    private float consumeTotal;
    private float rechargeTotal;
    private float presentTotal;

    public BalanceResponse(RawResponse netResponse) {
        super(netResponse);
    }

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject json = new JSONObject(data);
                uin = JsonUtils.optInt(json, "uin", 0);
                // Each total stays 0f when its key is absent or the result is not SUCCESS, so
                // these getters alone do not separate a zero total from a failed reply.
                consumeTotal = JsonUtils.optFloat(json, "consume_total", 0);
                rechargeTotal = JsonUtils.optFloat(json, "recharge_total", 0);
                presentTotal = JsonUtils.optFloat(json, "present_total", 0);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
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
}
