/*
 * Fetches one page of purchased goods records filtered by consumption type and category, and hands
 * the result code and the records to the listener.
 */
package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.GoodsRecordListResponse;
import com.norvania.dpaysdk.listener.DPayGetPurchasedGoodsListListener;

public class PurchasedGoodsListTask extends DPayTask<DPayGetPurchasedGoodsListListener> {

	String consumptionType;
	int categoryId;
	int page;
	int itemCountPerPage;

	public PurchasedGoodsListTask(String consumptionType, int categoryId, int page, int itemCountPerPage,
			DPayGetPurchasedGoodsListListener listener) {
		super(listener);
		this.consumptionType = consumptionType;
		this.categoryId = categoryId;
		this.page = page;
		this.itemCountPerPage = itemCountPerPage;
	}

	@Override
	public Object doInBackground(Object... params) {
		// Skips the server call and returns null once cancelled; the four filter and paging fields
		// go through unchanged.
		return cancelled ? null : ServerApiFacade.getPurchasedGoodsList(consumptionType, categoryId, page, itemCountPerPage);
	}

	@Override
	protected void onResult(String taskId, DPayResultCode resultCode, Object result) {
		// The cast assumes getPurchasedGoodsList returns a GoodsRecordListResponse.
		GoodsRecordListResponse response = (GoodsRecordListResponse) result;
		// Called for failure codes as well, so the listener should test resultCode before reading
		// the records.
		listener.onGetPurchasedGoodsList(resultCode, response.getRecords());
	}

}
