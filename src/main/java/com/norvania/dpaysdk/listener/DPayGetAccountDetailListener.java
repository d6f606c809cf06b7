/*
 * Callback for an account balance query; the three amounts arrive as floats together with the
 * result code.
 */
package com.norvania.dpaysdk.listener;

import com.norvania.dpaysdk.DPayResultCode;

public abstract class DPayGetAccountDetailListener extends DPayListener {

    /**
     * 获取用户余额：余额、消费总额、充值总额
     */
    public abstract void onGetUserBalance(DPayResultCode resultCode, float presentBalance, float consumeTotal, float rechargeTotal);
}
