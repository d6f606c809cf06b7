package com.norvania.dpaysdk.task;

import com.norvania.dpaysdk.DPaySession;
import com.norvania.dpaysdk.activity.DPayActivityBase;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.response.AppInfoResponse;
import com.norvania.dpaysdk.entity.AppVersionInfo;
import com.norvania.dpaysdk.util.task.AsyncTask;

import java.lang.ref.WeakReference;

public class PlatformDetailTask extends AsyncTask {
    /**
     * Held weakly so that a closed activity can be collected while the request is running.
     */
    private WeakReference<DPayActivityBase> activityRef;
    private boolean cancelled;

    public PlatformDetailTask(DPayActivityBase activity) {
        activityRef = new WeakReference<DPayActivityBase>(activity);
    }

    @Override
    public Object doInBackground(Object... params) {
        AppInfoResponse rs = null;
        if (!cancelled) {
            rs = ServerApi.getPlatformDetail();
        }
        return rs;
    }

    @Override
    public void onResult(Object result, String taskid) {
        if (!cancelled) {
            DPayActivityBase activity = activityRef.get();
            // When the activity is gone nothing is stored, not even in DPaySession.
            if (activity != null) {
                AppInfoResponse rs = (AppInfoResponse) result;

                if (rs.getResult() == ResultCode.SUCCESS) {
                    AppVersionInfo platformDetail = rs.getInfo();

                    DPaySession.getInstance().setPlatformDetail(rs.getInfo());

                    activity.setAboutInfo(platformDetail.getVersion(), platformDetail.getCopyRight());
                } else {
                    activity.setAboutInfo(null, null);
                }
            }
        }
        super.onResult(result, taskid);
    }

    @Override
    public void onFinish() {
        // Once set, the flag makes doInBackground return null and onResult skip the activity, so a
        // reused instance never touches it.
        cancelled = true;
        super.onFinish();
    }
}
