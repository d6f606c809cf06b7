/*
 * Asks the server to log out the current user in the background. On success, or when the server
 * reports the login as already invalid, it closes the tracked activities, clears the local user
 * and tells each SDK listener. The starting activity is held weakly so the task does not keep it
 * alive, and the toast and finish are skipped if it has been collected.
 */
package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.ActivityStack;
import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.activity.DPayActivityBase;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.response.LogoutResponse;
import com.norvania.dpaysdk.listener.DPayOnSDKListener;
import com.norvania.dpaysdk.util.task.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Task that sends the logout request and clears local session state when logout is
 * accepted.
 */
public class LogoutTask extends AsyncTask {
    private boolean cancelled;
    private WeakReference<DPayActivityBase> activityRef;

    public LogoutTask(DPayActivityBase activity) {
        activityRef = new WeakReference<DPayActivityBase>(activity);
    }

    @Override
    public Object doInBackground(Object... params) {
        LogoutResponse rs = null;
        if (!cancelled) {
            rs = ServerApi.logout(DPayManager.getUserId());
        }
        return rs;
    }

    @Override
    public void onResult(Object result, String taskid) {
        if (!cancelled) {
            LogoutResponse rs = (LogoutResponse) result;

            DPayActivityBase activity = activityRef.get();

            // INVALIDATE_LOGIN takes the same path as SUCCESS, so both results lead to the same
            // local cleanup.
            if (rs.getResult() == ResultCode.SUCCESS || rs.getResult() == ResultCode.INVALIDATE_LOGIN) {
                // 关闭已经开启的Activity
                ActivityStack.getInstance().finishAll();
                // The user is reset after the activities are closed and before the listeners run,
                // so onUserLogout is called with the user already cleared.
                DPayManager.resetUser();

                notifyListeners();

                if (activity != null) {
                    activity.showResToast("dpay_logout_success");
                    activity.finish();
                }
            } else {
                if (activity != null) {
                    activity.showResToast("dpay_logout_failed");
                }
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
     * Calls onUserLogout on each non-null entry in DPayManager.listeners, from last to first.
     * Going backwards means a listener that removes itself during the call does not cause a later
     * entry to be skipped.
     */
    protected void notifyListeners() {
        for (int i = DPayManager.listeners.size() - 1; i >= 0; i--) {
            DPayOnSDKListener listener = DPayManager.listeners.get(i);
            if (listener != null) {
                listener.onUserLogout();
            }
        }
    }
}
