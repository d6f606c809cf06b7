/*
 * Registration form: onAfterInit fetches a suggested username through UserNameTask under a loading
 * dialog, which fills the username field and moves focus to the password. The register button
 * validates both fields, stores them in username and password, disables itself and asks the base
 * activity's task to run. That task's request is runInBackground, and its answer comes to
 * onTaskResult. Success copies the response into the session user and opens
 * DPayActivityRegistSuccess, and every outcome re-enables the button. The agreement link opens a
 * dialog whose WebView content is loaded by WebUrlTask.
 */
package com.norvania.dpaysdk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.response.AccountBalanceResponse;
import com.norvania.dpaysdk.response.UserNameResponse;
import com.norvania.dpaysdk.entity.DPayUser;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.task.WebUrlTask;
import com.norvania.dpaysdk.ui.LoadingWindow;
import com.norvania.dpaysdk.ui.ValidatorUtil;
import com.norvania.dpaysdk.util.task.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * 注册界面
 *
 */
public class DPayActivityRegist extends DPayActivityBaseForm {
    /**
     * Used as the task id both when running and when cancelling UserNameTask, so the two calls
     * address the same run.
     */
    private static final String TAG = DPayActivityRegist.class.getSimpleName();
    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button registButton;
    private Button agreementButton;
    private UserNameTask userNameTask;
    /**
     * Set only by validateInput once a field passes, and read by runInBackground and saveUserInfo.
     */
    private String username;
    private String password;

    @Override
    protected String getTitleText() {
        return ResourceUtil.getString("dpay_tv_regist");
    }

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutId("dpay_regist");
    }

    @Override
    protected void initViews() {
        usernameEdit = (EditText) findViewById(ResourceUtil.getViewId("dpay_et_user"));
        passwordEdit = (EditText) findViewById(ResourceUtil.getViewId("dpay_et_password"));
        registButton = (Button) findViewById(ResourceUtil.getViewId("dpay_btn_agree_and_regist"));
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // Disabled to stop repeat submissions while the request runs; onTaskResult
                    // turns it back on whatever the outcome.
                    v.setEnabled(false);
                    //判断是否有任务创建，如果没有，则设置
                    if (currentTask == null) {
                        currentTask = new ActivityTask(DPayActivityRegist.this);
                        DPayActivityRegist.this.addTask(currentTask);
                    }
                    currentTask.checkAndRequest();
                }
            }
        });

        agreementButton = (Button) findViewById(ResourceUtil.getViewId("dpay_btn_registration_agreement"));

        // 设置文本下划线
        agreementButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        agreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_AGREEMENT);
            }
        });
    }

    @Override
    protected void onAfterInit() {
        if (userNameTask == null) {
            // The loading dialog is shown only when the task is first created; a later onAfterInit
            // reruns the existing task without it.
            showDialog(DIALOG_LOADING);
            userNameTask = new UserNameTask(this);
            this.addTask(userNameTask);
        }
        userNameTask.executeRepeated(TAG, false);// 自动填充用户名
    }

    /**
     * 检查输入的内容是否符合要求
     *
     * @return true-正常,false-不符合要求
     */
    protected boolean validateInput() {
        // Username is trimmed, then must be non-empty and pass ValidatorUtil.isValidUsername.
        // Password is trimmed, then must be 7 to 15 characters inclusive, so "abc1234" passes
        // while six or sixteen characters fail. Each failure shakes the field, shows the named
        // string and stops at the first bad field. The username field may already be stored when
        // the password then fails.
        String validateStr = usernameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(validateStr)) {
            shakeAndShowError(usernameEdit, "dpay_user_is_null_error");
            return false;
        } else if (!ValidatorUtil.isValidUsername(validateStr)) {
            shakeAndShowError(usernameEdit, "dpay_user_format_error");
            return false;
        } else {
            username = validateStr;
        }

        validateStr = passwordEdit.getText().toString().trim();
        int len = validateStr.length();
        if (TextUtils.isEmpty(validateStr)) {
            shakeAndShowError(passwordEdit, "dpay_user_is_null_error");
            return false;
        } else if (len < 7 || len > 15) {
            shakeAndShowError(passwordEdit, "dpay_password_not_meet_requirements");
            return false;
        } else {
            password = validateStr;
        }
        return true;
    }

    /**
     * Dialog ids for showDialog and onCreateDialog; an id not listed there yields a null dialog.
     */
    private static final int DIALOG_LOADING = 1;
    private static final int DIALOG_AGREEMENT = 0;// 服务协议
    private static final int DIALOG_ABOUT = 999;// 关于

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_LOADING: {
                LoadingWindow progressView = new LoadingWindow(this);
                dialog = new Dialog(this, ResourceUtil.getStyleId("dpay_dialog_style"));
                dialog.setContentView(progressView.getView());
                // Cancelling the loading dialog stops the username lookup under TAG and swaps in
                // the hint for typing a name by hand.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        userNameTask.cancel(TAG);
                        usernameEdit.setHint(ResourceUtil.getString("dpay_input_username_hint"));
                    }
                });
                break;
            }
            case DIALOG_AGREEMENT:
                dialog = createDialog("dpay_registration_agreement", createAgreementView());
                break;
            case DIALOG_ABOUT:
                dialog = createDialog("dpay_about_us", createAboutView());
                break;
        }
        return dialog;
    }

    /**
     * 协议界面
     */
    private View createAgreementView() {
        View dialogContentView = getLayoutInflater().inflate(ResourceUtil.getLayoutId("dpay_dialog_policy"), null);
        WebView contentWebView = (WebView) dialogContentView.findViewById(ResourceUtil.getViewId("dpay_webview"));
        // JavaScript stays off, and shouldOverrideUrlLoading returns true without loading
        // anything, so links tapped in the agreement do not navigate the WebView.
        contentWebView.getSettings().setJavaScriptEnabled(false);
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Requires the WebView's parent in dpay_dialog_policy to be a LinearLayout. Once
                // the page finishes, its first child is hidden and every child after it is shown.
                LinearLayout parent = (LinearLayout) view.getParent();
                parent.getChildAt(0).setVisibility(View.GONE);
                int childCount = parent.getChildCount();
                for (int i = 1; i < childCount; i++) {
                    parent.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        });
        //加载协议内容，并刷新WebView
        new WebUrlTask(contentWebView).executeUnnamed();
        return dialogContentView;
    }


    @Override
    protected Object runInBackground(Object params) {
        // Sends the credentials saved by validateInput; onTaskResult receives the answer as an
        // AccountBalanceResponse.
        return ServerApi.register(this.username, this.password);
    }

    @Override
    protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
        if (!isErrorDealed) {
            AccountBalanceResponse response = (AccountBalanceResponse) result;
            if (response.getResult() == ResultCode.SUCCESS) {//注册成功
                showResToast("dpay_regist_successed");
                // The session is updated before the success screen starts. RESULT_OK tells the
                // caller that registration succeeded, and finish removes the form.
                saveUserInfo(response);
                Intent intent = new Intent(this, DPayActivityRegistSuccess.class);//去绑定邮箱
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            } else if (response.getResult() == ResultCode.USER_ALREADY_EXIST) {//如果用户已经存在
                showToast(response.getResult().message);
            } else {//其他情况
                showToast(response.getResult().message);
            }
        }
        // Runs even when the base class handled an error, so the button is always usable again.
        registButton.setEnabled(true);
    }

    /**
     * 保存注册的用户信息
     */
    private void saveUserInfo(AccountBalanceResponse response) {
        // Saves the name, then fills the DPayUser returned by session.getUser field by field from
        // the registration response.
        session.saveUserName(username);
        DPayUser user = session.getUser();
        user.userName = username;
        user.id = response.getUin();
        user.balance = response.getPresentTotal();
        user.rechargeTotal = response.getRechargeTotal();
        user.consumeTotal = response.getConsumeTotal();
        user.ustate = response.getUserStatus();
        user.email = response.getEmail();
        user.estate = response.getEmailStatus();
    }

    /**
     * 自动填充用户名的task
     *
     */
    private static class UserNameTask extends AsyncTask {
        /**
         * Set by onFinish; once true, doInBackground skips the request and onResult leaves the UI
         * alone.
         */
        private boolean cancelled;
        /*使用弱引用持有activity*/
        private WeakReference<DPayActivityRegist> activityRef;

        public UserNameTask(final DPayActivityRegist activity) {
            activityRef = new WeakReference<DPayActivityRegist>(activity);
        }

        @Override
        public Object doInBackground(Object... params) {
            // Returns null without a request when the task has finished or the activity has been
            // collected.
            if (cancelled || activityRef.get() == null) {
                return null;
            }
            return ServerApi.getUserName();
        }

        @Override
        public void onResult(Object result, String taskid) {
            // The activity is read again from the weak reference because it may have gone since
            // doInBackground ran. The hint change and the dismissal of the loading dialog happen
            // on success and on failure alike.
            if (!cancelled) {
                DPayActivityRegist activity = activityRef.get();
                if (activity != null) {
                    UserNameResponse response = (UserNameResponse) result;
                    if (response.getResult() == ResultCode.SUCCESS) {
                        //显示预取的用户名
                        activity.usernameEdit.setText(response.getUname());
                        activity.passwordEdit.requestFocus();
                    } else {
                        activity.showToast(response.getResult().message);
                    }
                    activity.usernameEdit.setHint(ResourceUtil.getString("dpay_input_custom_user_hint"));
                    activity.dismissDialog(DIALOG_LOADING);
                }
            }
            // super.onResult runs on every path, cancelled or not.
            super.onResult(result, taskid);
        }

        @Override
        public void onFinish() {
            // Marks the instance as finished, so any later executeRepeated on this same object
            // skips the request.
            cancelled = true;
            super.onFinish();
        }
    }
}
