/*
 * Fetches the account balance in the background and, on success, copies the present, consume and
 * recharge totals into the session's user. It then reports the same three figures to the listener
 * through DPayTask's dispatch.
 */
package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.DPaySession;
import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.BalanceResponse;
import com.norvania.dpaysdk.entity.DPayUser;
import com.norvania.dpaysdk.listener.DPayGetAccountDetailListener;

public class AccountDetailTask extends DPayTask<DPayGetAccountDetailListener> {

	public AccountDetailTask(DPayGetAccountDetailListener listener) {
		super(listener);
	}

	@Override
	public Object doInBackground(Object... params) {
		// Returns null without a server call once cancelled is set, which DPayTask.onFinish does.
		return cancelled ? null : ServerApiFacade.getAccountBalance();
	}
	
	@Override
	public void onResult(Object result, String taskId) {
		// The session user is updated before super.onResult, so it changes even when DPayTask then
		// skips a gone or canceled listener. user.balance takes the present total.
		if (result != null) {
			BalanceResponse response = (BalanceResponse) result;
			if (response.getResult() == ResultCode.SUCCESS) {
				DPayUser user = DPaySession.getInstance().getUser();
				user.balance = response.getPresentTotal();
				user.consumeTotal = response.getConsumeTotal();
				user.rechargeTotal = response.getRechargeTotal();
			}
		}
		super.onResult(result, taskId);
	}

	@Override
	protected void onResult(String taskId, DPayResultCode resultCode, Object result) {
		// The cast assumes the getAccountBalance call returns a BalanceResponse.
		BalanceResponse response = (BalanceResponse)result;
		listener.onGetUserBalance(resultCode, response.getPresentTotal(), response.getConsumeTotal(),
				response.getRechargeTotal());
	}

}
