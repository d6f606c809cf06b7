/*
 * Looks up goods details for a list of ids in the background and passes the result code and the
 * parsed goods to the listener.
 */
package com.norvania.dpaysdk.task;

import java.util.ArrayList;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.GoodsListResponse;
import com.norvania.dpaysdk.listener.DPayGetGoodsDetailListener;

public class GoodsDetailTask extends DPayTask<DPayGetGoodsDetailListener> {

	/**
	 * The list is stored as given, not copied, so changes the caller makes before the task runs
	 * reach the request.
	 */
	ArrayList<Integer> goodsIdList;
	
	public GoodsDetailTask(ArrayList<Integer> goodsIdList, DPayGetGoodsDetailListener listener) {
		super(listener);
		this.goodsIdList = goodsIdList;
	}

	@Override
	public Object doInBackground(Object... params) {
		return cancelled ? null : ServerApiFacade.getGoodsDetail(goodsIdList);
	}

	@Override
	protected void onResult(String taskId, DPayResultCode resultCode, Object result) {
		// The cast assumes getGoodsDetail returns a GoodsListResponse.
		GoodsListResponse response = (GoodsListResponse)result;
		listener.onGetGoodsDetail(resultCode, response.getGoods());
	}

}
