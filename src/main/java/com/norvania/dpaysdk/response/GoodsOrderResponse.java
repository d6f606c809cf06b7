/*
 * Parses an order reply into a DPayGoodsOrder: order id, user id, amount, creation time and status
 * from the top level, plus one DPayPurchase per "plist" element carrying pid and num.
 */
package com.norvania.dpaysdk.response;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.entity.DPayGoodsOrder;
import com.norvania.dpaysdk.entity.DPayPurchase;
import com.norvania.dpaysdk.ui.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsOrderResponse extends BaseResponse {
    /**
     * Null only when the decoded body was empty; otherwise created even for failed results, with
     * an empty purchases list.
     */
    private DPayGoodsOrder order;

    public GoodsOrderResponse(RawResponse netResponse) {
        super(netResponse);
    }

    @Override
    void parseData(String data) {
        order = new DPayGoodsOrder();
        order.purchases = new ArrayList<DPayPurchase>();
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject json = new JSONObject(data);
                order.orderId = JsonUtils.optString(json, "order_id", "");
                order.userId = JsonUtils.optInt(json, "uin", 0);
                order.amount = JsonUtils.optFloat(json, "amount", 0);
                order.orderDate = JsonUtils.optInt(json, "createtime", 0);
                // Defaults to -1 rather than 0 when absent, so a missing status can be told apart
                // from a status of 0.
                order.status = JsonUtils.optInt(json, "status", -1);
                // If "plist" is missing, the header fields above are already set but purchases
                // stays empty.
                JSONArray jsonPatternList = json.getJSONArray("plist");
                for (int i = 0, length = jsonPatternList.length(); i < length; i++) {
                    JSONObject jsonPattern = jsonPatternList.getJSONObject(i);
                    DPayPurchase purchase = new DPayPurchase();
                    purchase.goodsId = JsonUtils.optInt(jsonPattern, "pid", 0);
                    purchase.num = JsonUtils.optInt(jsonPattern, "num", 0);
                    order.purchases.add(purchase);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public DPayGoodsOrder getOrder() {
        return order;
    }
}
