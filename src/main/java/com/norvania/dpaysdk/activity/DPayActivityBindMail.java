/*
 * Screen that binds an email address to the logged-in account. The submit button validates the
 * address and password, and then an ActivityTask sends them with the user name through
 * ServerApi.bindMail in runInBackground. On success the session user's email is updated and the
 * screen closes; otherwise the server's message is shown. The button is enabled again in either
 * case.
 */
package com.norvania.dpaysdk.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.response.DefaultResponse;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.ui.ValidatorUtil;

public class DPayActivityBindMail extends DPayActivityBaseForm {

    private EditText mailInput;
    private EditText passwordInput;
    private Button submitButton;
    private String newMail;
    private String password;

    /**
     * Looks the inputs up on first use. Both values are trimmed, and the first field that fails is
     * shaken with its error before false is returned. On success newMail and password hold the
     * values that runInBackground sends.
     */
    protected boolean validateForm() {
        if (mailInput == null) {
            mailInput = (EditText) findViewById(ResourceUtil.getViewId("dpay_bind_new_mail"));
            passwordInput = (EditText) findViewById(ResourceUtil.getViewId("dpay_et_password"));
        }

        String validateStr = mailInput.getText().toString().trim();
        if (TextUtils.isEmpty(validateStr)) {
            shakeAndShowError(mailInput, "dpay_is_null_error");
            return false;
        } else if (!ValidatorUtil.isValidEmail(validateStr)) {
            shakeAndShowError(mailInput, "dpay_mail_format_error");
            return false;
        } else {
            newMail = validateStr;
        }

        validateStr = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(validateStr)) {
            shakeAndShowError(passwordInput, "dpay_is_null_error");
            return false;
        } else {
            password = validateStr;
        }
        return true;
    }

    @Override
    protected String getTitleText() {
        return  ResourceUtil.getString("dpay_tv_bind_mail");
    }

    @Override
    protected int getLayoutRes() {
        return  ResourceUtil.getLayoutId("dpay_bind_mail");
    }

    @Override
    protected void initViews() {
        submitButton = (Button) findViewById(ResourceUtil.getViewId("dpay_btn_submit"));
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    // Stays disabled until onTaskResult re-enables it, so a second tap cannot send
                    // another request meanwhile. One ActivityTask is created on the first submit,
                    // registered for cancellation, and reused on later submits.
                    v.setEnabled(false);
                    if (currentTask == null) {
                        currentTask = new ActivityTask(DPayActivityBindMail.this);
                        addTask(currentTask);
                    }
                    currentTask.checkAndRequest();
                }
            }
        });
    }

    @Override
    protected Object runInBackground(Object params) {
        return ServerApi.bindMail(DPayManager.getUserName(), password, newMail);
    }

    @Override
    protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
        // The DefaultResponse cast runs only when handleCommonError returned false. The offline
        // path's plain BaseResponse always carries NET_ERROR, for which it returns true, so that
        // response never reaches the cast.
        if (!isErrorDealed) {
            DefaultResponse response = (DefaultResponse)result;
            if (response.getResult() == ResultCode.SUCCESS) {
                showResToast("dpay_bind_mail_successed");
                // Updates the session's user with the bound address before the screen closes.
                session.getUser().email = newMail;
                finish();
            } else {
                showToast(response.getResult().message);
            }
        }
        submitButton.setEnabled(true);
    }
}
