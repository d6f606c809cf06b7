/*
 * Submits feedback text and contact details for a user id in the background and passes only the
 * resulting code to the listener.
 */
package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.listener.DPayFeedbackListener;

public class FeedbackTask extends DPayTask<DPayFeedbackListener> {

	int userId;
	String content;
	String contact;

	public FeedbackTask(int userId, String content, String contact, DPayFeedbackListener listener) {
		super(listener);
		this.userId = userId;
		this.content = content;
		this.contact = contact;
	}

	@Override
	public Object doInBackground(Object... params) {
		return cancelled ? null : ServerApiFacade.submitFeedback(userId, content, contact);
	}

	@Override
	protected void onResult(String taskId, DPayResultCode resultCode, Object result) {
		// DPayTask calls this only when the task is not cancelled and the listener exists and is
		// not canceled.
		listener.onFeedback(resultCode);
	}

}
