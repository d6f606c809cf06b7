/*
 * Requests one page of goods categories, given a page number and page size, and hands the mapped
 * result code and the parsed categories to the listener.
 */
package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.GoodsCategoryListResponse;
import com.norvania.dpaysdk.listener.DPayGetGoodsCategoryListListener;

public class GoodsCategoryListTask extends DPayTask<DPayGetGoodsCategoryListListener> {

	int page;
	int itemCountPerPage;
	
	public GoodsCategoryListTask(int page, int itemCountPerPage, DPayGetGoodsCategoryListListener listener) {
		super(listener);
		this.page = page;
		this.itemCountPerPage = itemCountPerPage;
	}
	
	@Override
	public Object doInBackground(Object... params) {
		// page and itemCountPerPage pass straight to the server call, and no bounds are checked
		// here.
		return cancelled ? null : ServerApiFacade.getGoodsCategoryList(page, itemCountPerPage);
	}

	@Override
	protected void onResult(String taskId, DPayResultCode resultCode, Object result) {
		// The cast assumes getGoodsCategoryList returns a GoodsCategoryListResponse.
		GoodsCategoryListResponse response = (GoodsCategoryListResponse)result;
		// This is called for failure codes too, not only for SUCCESS, so the listener must check
		// resultCode before using the categories.
		listener.onGetGoodsCategoryList(resultCode, response.getCategories());
	}

}
