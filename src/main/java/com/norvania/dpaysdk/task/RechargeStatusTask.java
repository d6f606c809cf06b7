/*
 * Queries a recharge's status by its two ids in the background and reports the result code, pay
 * status and extra text to the listener.
 */
package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.RechargeStatusResponse;
import com.norvania.dpaysdk.listener.DPayGetRechargeStatusListener;

public class RechargeStatusTask extends DPayTask<DPayGetRechargeStatusListener> {

	String rechargeId;
	String uRechargeId;

	public RechargeStatusTask(String rechargeId, String uRechargeId, DPayGetRechargeStatusListener listener) {
		super(listener);
		this.rechargeId = rechargeId;
		this.uRechargeId = uRechargeId;
	}

	@Override
	public Object doInBackground(Object... params) {
		return cancelled ? null : ServerApiFacade.queryRecharge(rechargeId, uRechargeId);
	}

	@Override
	protected void onResult(String taskId, DPayResultCode resultCode, Object result) {
		// On a non-success code the pay status is 0 and extra is null, because
		// RechargeStatusResponse parses only on SUCCESS.
		RechargeStatusResponse response = (RechargeStatusResponse) result;
		listener.onGetRechargeStatus(resultCode, response.getPayStatus(), response.getExtra());
	}

}
