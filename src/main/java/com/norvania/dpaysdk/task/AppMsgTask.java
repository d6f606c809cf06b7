/*
 * Fetches a range of notice messages from the server in the background and passes the response to
 * a single listener. getInstance returns the existing instance while something else still holds it
 * strongly, and creates a new one otherwise. After onFinish the cancelled flag stays set, so a
 * reused instance returns null from doInBackground and does not call its listener.
 */
package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.response.MessageListResponse;
import com.norvania.dpaysdk.util.task.AsyncTask;

import java.lang.ref.WeakReference;

public class AppMsgTask extends AsyncTask {
    public static final String TAG = AppMsgTask.class.getSimpleName();
    private static WeakReference<AppMsgTask> instanceRef = null;
    private boolean cancelled;
    private OnAppMsgTaskListener listener;

    private AppMsgTask() {
    }

    public static AppMsgTask getInstance() {
        AppMsgTask instance = null;
        if (instanceRef != null) {
            instance = instanceRef.get();
        }
        if (instance == null) {
            instance = new AppMsgTask();
            instanceRef = new WeakReference<AppMsgTask>(instance);
        }
        return instance;
    }

    @Override
    public Object doInBackground(Object... params) {
        MessageListResponse rs = null;
        if (!cancelled) {
            // Expects exactly two params, start and num, each parsed from its toString, and any
            // other count of params falls back to start 0 and num 1. Example: params "5" and 10
            // give start 5 and num 10, and a non-numeric value throws NumberFormatException.
            int start = 0, num = 1;
            if (params != null && params.length == 2) {
                start = Integer.parseInt(params[0].toString());
                num = Integer.parseInt(params[1].toString());
            }
            rs = ServerApi.getNoticeList(start, num);
        }
        return rs;
    }

    @Override
    public void onResult(Object result, String taskid) {
        // The listener receives the response even when it is null.
        if (!cancelled) {
            MessageListResponse rs = (MessageListResponse) result;
            if (listener != null) {
                listener.onAppMsgLoaded(rs);
            }
        }
        super.onResult(result, taskid);
    }

    @Override
    public void onFinish() {
        cancelled = true;
        super.onFinish();
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void setListener(OnAppMsgTaskListener onGetAppMsgTaskListener) {
        listener = onGetAppMsgTaskListener;
    }

    public interface OnAppMsgTaskListener {
        void onAppMsgLoaded(MessageListResponse rs);
    }
}
