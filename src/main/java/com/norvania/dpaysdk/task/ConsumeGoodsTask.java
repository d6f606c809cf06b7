/*
 * Sends a consume request for a goods id and count in the background, then reports only the mapped
 * result code to the listener.
 */
package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.listener.DPayConsumeGoodsListener;

public class ConsumeGoodsTask extends DPayTask<DPayConsumeGoodsListener> {

	int goodsId;
	int num;

	public ConsumeGoodsTask(int goodsId, int num, DPayConsumeGoodsListener listener) {
		super(listener);
		this.goodsId = goodsId;
		this.num = num;
	}

	@Override
	public Object doInBackground(Object... params) {
		// goodsId and num go to the server call unchanged, and no range check happens here.
		return cancelled ? null : ServerApiFacade.consumeGoods(goodsId, num);
	}

	@Override
	protected void onResult(String taskId, DPayResultCode resultCode, Object result) {
		listener.onConsumeGoods(resultCode);
	}

}
