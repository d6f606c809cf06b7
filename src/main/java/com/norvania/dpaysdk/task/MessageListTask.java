/*
 * Fetches one page of notices, given a page number and page size, and passes the result code and
 * the parsed messages to the listener.
 */
package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.MessageListResponse;
import com.norvania.dpaysdk.listener.DPayGetMessageListener;

public class MessageListTask extends DPayTask<DPayGetMessageListener> {

	int page;
	int itemCountPerPage;
	
	public MessageListTask(int page, int itemCountPerPage, DPayGetMessageListener listener) {
		super(listener);
		this.page = page;
		this.itemCountPerPage = itemCountPerPage;
	}
	
	@Override
	public Object doInBackground(Object... params) {
		return cancelled ? null : ServerApiFacade.getNoticeList(page, itemCountPerPage);
	}

	@Override
	protected void onResult(String taskId, DPayResultCode resultCode, Object result) {
		// The cast assumes getNoticeList returns a MessageListResponse, and this runs for failure
		// codes as well.
		MessageListResponse response = (MessageListResponse)result;
		listener.onGetMessage(resultCode, response.getMessages());
	}

}
