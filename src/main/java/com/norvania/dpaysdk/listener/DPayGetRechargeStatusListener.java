/*
 * Callback for a recharge status query; the payment status arrives as a raw int and the extra as a
 * string.
 */
package com.norvania.dpaysdk.listener;

import com.norvania.dpaysdk.DPayResultCode;

public abstract class DPayGetRechargeStatusListener extends DPayListener {

    /**
     * 获取充值状态：支付状态和附加信息
     */
    public abstract void onGetRechargeStatus(DPayResultCode resultCode, int payStatus, String extra);
}
