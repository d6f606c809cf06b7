/*
 * Shows a recharge page in a WebView for a logged-in user and, once the page navigates to a fixed
 * finish URL, polls the server for the recharge's status. Polling runs through a Handler message
 * that marks the screen as paying and starts the activity task; runInBackground queries the status
 * and onTaskResult either schedules another query 3 s later or closes the screen. The result
 * intent carries the status together with the recharge ids and extra received at start. While the
 * screen is open, a dynamically registered receiver shows each incoming SMS in a dialog, and
 * onDestroy unregisters it.
 */
package com.norvania.dpaysdk.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.RechargeStatusResponse;
import com.norvania.dpaysdk.resource.ResourceUtil;

/** 此界面负责充值，在充值成功后自动关闭 */
public class DPayActivityRecharge extends DPayActivityBase {
    private WebView webView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A user who is not logged in gets no page and the screen closes at once.
        if (DPayManager.isUserLoggedIn()) {

            Intent it = getIntent();
            // Extras are read only when both the URL and the recharge id are present; the
            // user-side id and the extra are optional and may stay null.
            if (it.hasExtra("extra_recharge_url") && it.hasExtra("extra_recharge_id")) {
                rechargeUrl = it.getExtras().getString("extra_recharge_url");
                rechargeId = it.getExtras().getString("extra_recharge_id");
                uRechargeId = it.getExtras().getString("extra_urecharge_id");
                rechargeExtra = it.getExtras().getString("extra_recharge_extra");
            }
            // An empty or missing URL or id can be neither loaded nor queried, so an error toast
            // is shown and the screen closes.
            if (TextUtils.isEmpty(rechargeUrl) || TextUtils.isEmpty(rechargeId)) {
                showResToast("dpay_transport_data_error");
                finish();
            }
            registerSmsReceiver();
        } else {
            finish();
        }
    }

    @Override
    protected String getTitleText() {
        return ResourceUtil.getString("dpay_recharge");
    }

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutId("dpay_recharge");
    }

    @Override
    protected void initViews() {
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, so each step of the payment passes
                // through this client's page start and finish callbacks.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 到达充值完成页时开始查询充值状态
                if (url.trim().equals("http://pay.example/phone/index.php/Recharge/finish")) {
                    // retryCount goes back to 0 so each arrival at the finish page gets a full set
                    // of queries; the handler raises it to 1 before the first query runs.
                    retryCount = 0;
                    handler.sendMessage(handler.obtainMessage(WHAT_FRESH_RECHARGE));
                }
                // showLoading on each page start and hideLoading in onPageFinished bracket every
                // navigation.
                showLoading();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.loadUrl(rechargeUrl);
        LinearLayout layout = (LinearLayout) findViewById(ResourceUtil.getViewId("dpay_recharge_content"));
        layout.addView(webView);
    }

    @Override
    protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
        // When isErrorDealed is true nothing is done here and no further query is scheduled.
        if (!isErrorDealed) {
            RechargeStatusResponse tokenResponse = (RechargeStatusResponse) result;
            if (tokenResponse.getResult() == ResultCode.SUCCESS) {
                // Statuses 1 and 2 end the polling and are returned as they are; any other status
                // counts as undetermined.
                switch (tokenResponse.getPayStatus()) {
                case 1:
                    finishWithResult(tokenResponse.getPayStatus());
                    break;
                case 2:
                    finishWithResult(tokenResponse.getPayStatus());
                    break;
                default:
                    // 状态未确定时最多重试三次
                    if (retryCount < 3) {
                        // Trace: the handler raises retryCount to 1 before the first query, so
                        // queries run at counts 1, 2 and 3, each 3000 ms after the last
                        // undetermined answer; at count 3 the undetermined status itself is
                        // returned.
                        handler.sendMessageDelayed(handler.obtainMessage(WHAT_FRESH_RECHARGE), 3000);
                    } else {
                        finishWithResult(tokenResponse.getPayStatus());
                    }
                    break;
                }
            } else {
                showToast(tokenResponse.getResult().message);
                // A failed query shows the server message and returns status 2, the same value as
                // a status-2 answer.
                finishWithResult(2);
            }
        }
    }

    /**
     * Sets paying and creates the task only on the first call, so later retries reuse it;
     * checkAndRequest then starts the status query.
     */
    private void initOrientation() {
        paying = true;
        if (currentTask == null) {
            currentTask = new ActivityTask(this, false);
            addTask(currentTask);
        }
        currentTask.checkAndRequest();
    }

    @Override
    protected Object runInBackground(Object params) {
        // The ids come from the launching intent; the returned RechargeStatusResponse is what
        // onTaskResult casts.
        return ServerApiFacade.queryRecharge(rechargeId, uRechargeId);
    }

    /**
     * The caller always receives RESULT_OK from here, so the outcome has to be read from
     * extra_recharge_result; the ids and extra are echoed back for matching.
     */
    private void finishWithResult(int status) {
        Intent it = new Intent();
        it.putExtra("extra_recharge_result", status);
        it.putExtra("extra_recharge_id", rechargeId);
        it.putExtra("extra_urecharge_id", uRechargeId);
        it.putExtra("extra_recharge_extra", rechargeExtra);
        setResult(RESULT_OK, it);
        finish();
    }

    private String rechargeUrl;
    private String rechargeId;
    private String uRechargeId;
    private String rechargeExtra;
    /**
     * Set once polling starts and never cleared, so from then on the back key does nothing.
     */
    private boolean paying;

    @Override
    public void onBackPressed() {
        if (!paying) {
            super.onBackPressed();
        }
    }

    private static final int WHAT_FRESH_RECHARGE = 11;

    /**
     * Number of status queries started since the finish page was last reached.
     */
    private int retryCount;

    public static class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras is ignored.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                StringBuilder body = new StringBuilder();
                StringBuilder number = new StringBuilder();
                // A long SMS can arrive as several PDUs; each is decoded and the bodies are joined
                // in order into one message.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] smsArray = new SmsMessage[pdus.length];

                for (int i = 0; i < pdus.length; i++) {
                    smsArray[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }

                for (SmsMessage sms : smsArray) {
                    body.append(sms.getDisplayMessageBody());
                    // Every part carries the same sender, so it is taken once.
                    if (number.length() == 0) {
                        number.append(sms.getDisplayOriginatingAddress());
                    }
                }
                String smsBody = body.toString();
                String smsNumber = number.toString();
                // When the sender contains +86, its first three characters are cut, so +86
                // followed by a local number leaves just the local number.
                if (smsNumber.contains("+86")) {
                    smsNumber = smsNumber.substring(3);
                }
                // The dialog uses the receiver's context, shows the sender as title and the joined
                // text as message, and cannot be cancelled, so only the confirm button closes it.
                AlertDialog ad = new AlertDialog.Builder(context).setTitle(smsNumber).setMessage(smsBody)
                        .setCancelable(false).setNegativeButton(ResourceUtil.getString("dpay_confirm"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                ad.show();
            }
        }
    };

    private SmsReceiver smsReceiver = new SmsReceiver();

    /**
     * Prevents a second registration and keeps onDestroy from unregistering a receiver that was
     * never registered, which would throw.
     */
    private boolean smsReceiverRegistered;

    /**
     * Created with no looper argument, so it binds to the thread that builds the activity, and
     * every query, including the delayed retries, runs on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_FRESH_RECHARGE:
                retryCount += 1;
                initOrientation();
                break;

            default:
                super.handleMessage(msg);
            }
        }

    };

    /**
     * 初始化动态广播
     * <p>
     * 以达到显示短信验证码的目的
     */
    private void registerSmsReceiver() {
        if (!smsReceiverRegistered) {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // Priority 1000 places this receiver early among the ordered receivers of the SMS
            // broadcast.
            filter.setPriority(1000);
            registerReceiver(smsReceiver, filter);
            smsReceiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        if (smsReceiverRegistered) {
            unregisterReceiver(smsReceiver);
            // unregisterReceiver’方法取消对应BroadcastReceiver的注册
            smsReceiverRegistered = false;
        }
        super.onDestroy();
    }

}
