/*
 * Fetches the agreement URL in the background and loads it into a WebView that is held weakly. The
 * page loads only when a result arrived, the task has not finished, the WebView still exists and
 * the server returned SUCCESS. In every other case the WebView is left as it was.
 */
package com.norvania.dpaysdk.task;

import android.webkit.WebView;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.response.UrlResponse;
import com.norvania.dpaysdk.util.task.AsyncTask;

import java.lang.ref.WeakReference;

public class WebUrlTask extends AsyncTask {
    /**
     * A weak reference lets the WebView be collected while the request runs.
     */
    private WeakReference<WebView> webViewRef;
    private boolean cancelled;

    public WebUrlTask(WebView webView) {
        webViewRef = new WeakReference<WebView>(webView);
    }

    @Override
    public Object doInBackground(Object... params) {
        UrlResponse rs = null;
        if (!cancelled) {
            rs = ServerApi.getAgreementUrl();
        }
        return rs;
    }

    @Override
    public void onResult(Object result, String taskid) {
        if (result != null) {
            UrlResponse rs = (UrlResponse) result;

            if (!cancelled) {
                WebView webView = webViewRef.get();
                if (webView != null && rs.getResult() == ResultCode.SUCCESS) {
                    webView.loadUrl(rs.getUrl());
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
}
