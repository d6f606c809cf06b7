/*
 * Fetches the record detail for one user id and goods id pair and hands the result code and the
 * parsed detail to the listener.
 */
package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.GoodsRecordDetailResponse;
import com.norvania.dpaysdk.listener.DPayGetGoodsRecordDetailListener;

public class GoodsRecordDetailTask extends DPayTask<DPayGetGoodsRecordDetailListener> {

	int userId;
	int goodsId;

	public GoodsRecordDetailTask(int userId, int goodsId, DPayGetGoodsRecordDetailListener listener) {
		super(listener);
		this.userId = userId;
		this.goodsId = goodsId;
	}

	@Override
	public Object doInBackground(Object... params) {
		// userId is passed in by the caller rather than read from the session, so the caller
		// chooses whose record is requested.
		return cancelled ? null : ServerApiFacade.getGoodsRecordDetail(userId, goodsId);
	}

	@Override
	protected void onResult(String taskId, DPayResultCode resultCode, Object result) {
		// The cast assumes getGoodsRecordDetail returns a GoodsRecordDetailResponse.
		GoodsRecordDetailResponse response = (GoodsRecordDetailResponse)result;
		listener.onGetGoodsRecordDetail(resultCode, response.getDetail());
	}

}
