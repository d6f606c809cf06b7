package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.response.BaseResponse;
import com.norvania.dpaysdk.listener.DPayListener;
import com.norvania.dpaysdk.ui.AppInfoUtils;
import com.norvania.dpaysdk.util.task.AsyncTask;

/**
 * Base for SDK tasks. It runs one server call in the background and passes the parsed response to
 * a typed listener, unless the task has already finished.
 */
public abstract class DPayTask<T extends DPayListener> extends AsyncTask {

	protected boolean cancelled;
	protected T listener;

	public DPayTask(T listener) {
		this.listener = listener;
	}

	/**
	 * Runs under taskId only when a network is available. Otherwise the listener gets NET_ERROR at
	 * once, on the calling thread.
	 */
	public void start(String taskId) {
		if (AppInfoUtils.isNetworkAvailable(DPayManager.getApplicationContext())) {
			execute(taskId, false);
		} else {
			// Without a network, report a net error right away instead of running the task:
			// NetClient answers NET_ERROR at once, in the response type the task reads
			onResult(doInBackground(), taskId);
		}
	}

	@Override
	public void onResult(Object result, String taskId) {
		// The listener is skipped if the task has finished, has no listener, or the listener
		// reports itself cancelled. super.onResult still runs in every case.
		if (cancelled || listener == null || listener.isCanceled()) {
		} else {
			BaseResponse response = (BaseResponse) result;
			DPayResultCode resultCode = DPayResultCode.getResultCode(response.getResult().code);
			onResult(taskId, resultCode, response);
		}
		super.onResult(result, taskId);
	}

	protected abstract void onResult(String taskId, DPayResultCode resultCode, Object result);

	@Override
	public void onFinish() {
		// After this, doInBackground returns null and onResult no longer calls the listener.
		cancelled = true;
		super.onFinish();
	}

}
