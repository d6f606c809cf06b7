/*
 * Queries one order by its id in the background and reports the result code and the parsed order
 * to the listener.
 */
package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.GoodsOrderResponse;
import com.norvania.dpaysdk.listener.DPayGetGoodsOrderStatusListener;

public class GoodsOrderStatusTask extends DPayTask<DPayGetGoodsOrderStatusListener> {

	String orderId;
	
	public GoodsOrderStatusTask(String orderId, DPayGetGoodsOrderStatusListener listener) {
		super(listener);
		this.orderId = orderId;
	}

	@Override
	public Object doInBackground(Object... params) {
		return cancelled ? null : ServerApiFacade.getOrder(orderId);
	}

	@Override
	protected void onResult(String taskId, DPayResultCode resultCode, Object result) {
		// The cast assumes getOrder returns a GoodsOrderResponse; any other type throws
		// ClassCastException here.
		GoodsOrderResponse response = (GoodsOrderResponse)result;
		listener.onGetGoodsOrderStatus(resultCode, response.getOrder());
	}

}
