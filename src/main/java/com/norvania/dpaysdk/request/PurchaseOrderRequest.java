/*
 * Request code 12 places an order for a list of purchases, each sent as a pid and num pair inside
 * plist, with a channel and order id taken from the session.
 */
package com.norvania.dpaysdk.request;

import com.norvania.dpaysdk.entity.DPayPurchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseOrderRequest extends BaseRequest {
    private ArrayList<DPayPurchase> purchases;
    private String channel;
    private String orderId;

    /**
     * Channel and order id are read once here, so getOrderId returns the same id that every
     * encoding of this object sends.
     */
    public PurchaseOrderRequest(ArrayList<DPayPurchase> purchases) {
        channel = appConfig.getChannel();
        this.purchases = purchases;
        orderId = appConfig.generatePayNo();
        requestCode = 12;
    }

    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("order_id", orderId);
            postData.put("channel", channel);
            JSONArray purchasesJSONList = new JSONArray();
            // Entries keep list order and duplicates stay separate; an empty list sends an empty
            // plist, while a null list throws an uncaught NullPointerException.
            for (DPayPurchase purchase : purchases) {
                JSONObject purchaseJSONObj = new JSONObject();
                purchaseJSONObj.put("pid", purchase.goodsId);
                purchaseJSONObj.put("num", purchase.num);
                purchasesJSONList.put(purchaseJSONObj);
            }
            postData.put("plist", purchasesJSONList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }

    public String getOrderId() {
        return orderId;
    }
}
