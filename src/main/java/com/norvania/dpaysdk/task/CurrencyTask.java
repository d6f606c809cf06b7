/*
 * Fetches the app detail from the server in the background. On a SUCCESS result it stores the
 * detail in the shared DPaySession and then empties the listener queue filled through addListener.
 * getInstance returns the same object while it is still strongly reachable, so listeners added
 * through it gather on that one task. Any other result is only logged, and the queued listeners
 * stay in the list.
 */
package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.DPaySession;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.response.AppDetailResponse;
import com.norvania.dpaysdk.ui.Logger;
import com.norvania.dpaysdk.util.task.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Task that loads the app detail, stores it in DPaySession and notifies each queued
 * listener once.
 */
public class CurrencyTask extends AsyncTask {
    public static final String TAG = CurrencyTask.class.getSimpleName();
    private static WeakReference<CurrencyTask> instanceRef = null;
    private boolean cancelled;
    private ArrayList<CurrencyListener> listeners = new ArrayList<CurrencyListener>();

    private CurrencyTask() {
    }

    public static CurrencyTask getInstance() {
        CurrencyTask instance = null;
        if (instanceRef != null) {
            instance = instanceRef.get();
        }
        if (instance == null) {
            instance = new CurrencyTask();
            instanceRef = new WeakReference<CurrencyTask>(instance);
        }
        return instance;
    }

    @Override
    public Object doInBackground(Object... params) {
        AppDetailResponse rs = null;
        if (!cancelled) {
            rs = ServerApi.getAppDetail();
        }
        return rs;
    }

    @Override
    public void onResult(Object result, String taskid) {
        // A null result, such as the one doInBackground returns once cancelled is set, skips both
        // storing and notifying.
        if (result != null) {
            AppDetailResponse rs = (AppDetailResponse) result;
            if (rs.getResult() == ResultCode.SUCCESS) {
                // The detail is stored even after onFinish, and only the listener calls depend on
                // the cancelled flag.
                DPaySession.getInstance().setAppDetail(rs.getDetail());
                if (!cancelled && (listeners.size() > 0)) {
                    // Walks from the last index down, calling each listener and then removing it.
                    // Listeners therefore run newest first, each runs once, and removing index i
                    // never shifts an index still to be visited.
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        listeners.get(i).onCurrencyLoaded();
                        listeners.remove(i);
                    }
                }
            } else {
                // On failure the listeners are left in the queue.
                Logger.logError(rs.getResult().message);
            }
        }
        super.onResult(result, taskid);
    }

    @Override
    public void onFinish() {
        cancelled = true;
        super.onFinish();
    }

    public void addListener(CurrencyListener onGetCurrencyTaskListener) {
        listeners.add(onGetCurrencyTaskListener);
    }

    public interface CurrencyListener {
        void onCurrencyLoaded();
    }
}
