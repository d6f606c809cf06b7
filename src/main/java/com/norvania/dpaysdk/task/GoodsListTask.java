/*
 * Fetches one page of goods filtered by consumption type and category, then gives the listener the
 * result code and the parsed goods list.
 */
package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.GoodsSummaryListResponse;
import com.norvania.dpaysdk.listener.DPayGetGoodsListListener;

public class GoodsListTask extends DPayTask<DPayGetGoodsListListener> {

	String consumptionType;
	int categoryId;
	int page;
	int itemCountPerPage;

	public GoodsListTask(String consumptionType, int categoryId, int page, int itemCountPerPage,
			DPayGetGoodsListListener listener) {
		super(listener);
		this.consumptionType = consumptionType;
		this.categoryId = categoryId;
		this.page = page;
		this.itemCountPerPage = itemCountPerPage;
	}

	@Override
	public Object doInBackground(Object... params) {
		// All four fields pass to the server unchanged, and the call is skipped, returning null,
		// once the task is cancelled.
		return cancelled ? null : ServerApiFacade.getGoodsList(consumptionType, categoryId, page, itemCountPerPage);
	}

	@Override
	protected void onResult(String taskId, DPayResultCode resultCode, Object result) {
		// The cast assumes getGoodsList returns a GoodsSummaryListResponse.
		GoodsSummaryListResponse response = (GoodsSummaryListResponse) result;
		// Reached for failure codes too, so the listener should check resultCode before relying on
		// the goods.
		listener.onGetGoodsList(resultCode, response.getGoods());
	}

}
