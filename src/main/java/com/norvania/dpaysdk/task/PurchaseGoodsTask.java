/*
 * Submits a list of purchases in the background and, on SUCCESS, copies the returned present,
 * consume and recharge totals into the session user. It then gives the listener the order id,
 * purchases, error pid and amount.
 */
package com.norvania.dpaysdk.task;

import java.util.ArrayList;

import com.norvania.dpaysdk.DPaySession;
import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.PurchaseResponse;
import com.norvania.dpaysdk.entity.DPayPurchase;
import com.norvania.dpaysdk.entity.DPayUser;
import com.norvania.dpaysdk.listener.DPayPurchaseGoodsListener;

public class PurchaseGoodsTask extends DPayTask<DPayPurchaseGoodsListener> {
	
	ArrayList<DPayPurchase> goods;

	public PurchaseGoodsTask(ArrayList<DPayPurchase> goods, DPayPurchaseGoodsListener listener) {
		super(listener);
		this.goods = goods;
	}

	@Override
	public Object doInBackground(Object... params) {
		return cancelled ? null : ServerApiFacade.submitPurchases(goods);
	}
	
	@Override
	public void onResult(Object result, String taskId) {
		// Runs before super.onResult, so the session totals update even when DPayTask then skips
		// the listener for cancellation. A null result leaves the user untouched.
		if (result != null) {
			PurchaseResponse response = (PurchaseResponse) result;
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
		// The cast assumes submitPurchases returns a PurchaseResponse, and this runs for every
		// result code DPayTask passes through, not only SUCCESS.
		PurchaseResponse response = (PurchaseResponse)result;
		listener.onPurchaseGoods(resultCode, response.getOrderId(), response.getPurchases(),
				response.getErrorPid(), response.getAmount());
	}

}
