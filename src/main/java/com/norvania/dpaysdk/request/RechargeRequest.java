/*
 * Request code 6 starts a recharge. It sends a recharge number drawn from the session at
 * construction, plus the caller's urecharge id, payment, paytype and extra. The card fields or the
 * amount are then added, depending on payType.
 */
package com.norvania.dpaysdk.request;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRequest extends BaseRequest {
    private String uRechargeId;
    private int payment;
    private int payType;
    private float amount;
    private int cardType;
    private String cardAccount;
    private String cardPassword;
    public String extra;
    private String rechargeNumber;

    /**
     * payType is set to 1 here, so appendParams takes the amount branch for objects built by this
     * constructor.
     */
    public RechargeRequest(String uRechargeId, int payment, float amount, String extra) {
        rechargeNumber = appConfig.generateRechargeNo();
        this.uRechargeId = uRechargeId;
        this.payment = payment;
        payType = 1;
        this.amount = amount;
        this.extra = extra;
        requestCode = 6;
    }

    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("recharge_number", rechargeNumber);
            postData.put("urecharge_id", uRechargeId);
            postData.put("payment", payment);
            postData.put("paytype", payType);
            postData.put("extra", extra);
            if (payType == 2) {
                postData.put("cardtype", cardType);
                postData.put("cardaccount", cardAccount);
                postData.put("cardpwd", cardPassword);
            } else {
                // The float widens to double, so 9.99f is sent as 9.989999771118164; a NaN or
                // infinite amount throws JSONException and leaves amount out.
                postData.put("amount", amount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.appendParams(postData);
    }

    public String getRechargeNumber() {
        return rechargeNumber;
    }

    public String getURechargeId() {
        return uRechargeId;
    }
}
