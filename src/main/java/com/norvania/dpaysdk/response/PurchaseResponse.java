/*
 * Reads the outcome of a purchase. On SUCCESS it takes the amount, user id, status, three totals
 * and the bought items from "pinfo". On GOODS_NOT_EXIST or GOODS_PURCHASED it takes only the
 * rejected product id from "error_pid". The caller's orderId is stored after the base constructor
 * has parsed the body, so it is set whatever the result.
 */
package com.norvania.dpaysdk.response;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.entity.DPayPurchase;
import com.norvania.dpaysdk.ui.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResponse extends BaseResponse {

    private float amount;
    private ArrayList<DPayPurchase> purchases;
    private String errorPid;
    /**
     * Parsed from "uin" but has no getter.
     */
    private int userId;
    private int status;
    private float consumeTotal;
    private float rechargeTotal;
    private float presentTotal;
    /**
     * Supplied by the caller, not by the reply; it is assigned after super(), so parseData cannot
     * read it.
     */
    private String orderId;

    public PurchaseResponse(RawResponse netResponse, String orderId) {
        super(netResponse);
        this.orderId = orderId;
    }

    @Override
    void parseData(String data) {
        // Created before the branch, so every result except an empty body gives a non-null list.
        purchases = new ArrayList<DPayPurchase>();
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject json = new JSONObject(data);
                amount = JsonUtils.optFloat(json, "amount", 0);
                userId = JsonUtils.optInt(json, "uin", 0);
                status = JsonUtils.optInt(json, "status", 0);
                consumeTotal = JsonUtils.optFloat(json, "consume_total", 0);
                rechargeTotal = JsonUtils.optFloat(json, "recharge_total", 0);
                presentTotal = JsonUtils.optFloat(json, "present_total", 0);
                // If "pinfo" is missing, the scalar fields above are already set and purchases
                // stays empty.
                JSONArray jsonPatternList = json.getJSONArray("pinfo");
                for (int i = 0, length = jsonPatternList.length(); i < length; i++) {
                    JSONObject jsonPattern = jsonPatternList.getJSONObject(i);
                    DPayPurchase purchase = new DPayPurchase();
                    purchase.goodsId = JsonUtils.optInt(jsonPattern, "pid", 0);
                    purchase.num = JsonUtils.optInt(jsonPattern, "num", 0);
                    purchases.add(purchase);
                }
            } else if (header.result == ResultCode.GOODS_NOT_EXIST || header.result == ResultCode.GOODS_PURCHASED) {
                JSONObject json = new JSONObject(data);
                errorPid = JsonUtils.optString(json, "error_pid", "");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public float getAmount() {
        return amount;
    }

    public ArrayList<DPayPurchase> getPurchases() {
        return purchases;
    }

    public int getStatus() {
        return status;
    }

    public String getOrderId() {
        return orderId;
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

    public String getErrorPid() {
        return errorPid;
    }
}
