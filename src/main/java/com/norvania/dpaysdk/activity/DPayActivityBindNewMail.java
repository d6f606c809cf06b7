/*
 * Screen with the same bind-mail flow as DPayActivityBindMail, under its own title and layout. The
 * submit button validates the address and password, and an ActivityTask calls ServerApi.bindMail
 * with the current user name. Success stores the new email in the session user and closes the
 * screen; failure shows the server's message, and the button is enabled again in either case.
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

public class DPayActivityBindNewMail extends DPayActivityBaseForm {

    private EditText mailInput;
    private EditText passwordInput;
    private Button submitButton;
    private String newMail;
    private String password;

    /**
     * Finds the inputs on the first call only. The trimmed address must be non-empty and pass
     * ValidatorUtil, and the trimmed password must be non-empty. The first field that fails shakes
     * and shows its toast, and the values that pass are kept for runInBackground.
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
        return  ResourceUtil.getString("dpay_bind_new_mail");
    }

    @Override
    protected int getLayoutRes() {
        return  ResourceUtil.getLayoutId("dpay_bind_new_mail");
    }

    @Override
    protected void initViews() {
        submitButton = (Button) findViewById(ResourceUtil.getViewId("dpay_btn_submit"));
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    // Disabling the button blocks repeat taps until onTaskResult. The single
                    // ActivityTask is created and added to the cancel list once, then reused on
                    // each later submit.
                    v.setEnabled(false);
                    if (currentTask == null) {
                        currentTask = new ActivityTask(DPayActivityBindNewMail.this);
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
        // Only responses that handleCommonError left alone reach the cast. An offline attempt
        // produces NET_ERROR, which is always reported as handled, so it skips this block and only
        // re-enables the button.
        if (!isErrorDealed) {
            DefaultResponse response = (DefaultResponse)result;
            if (response.getResult() == ResultCode.SUCCESS) {
                showResToast("dpay_bind_mail_successed");
                // Keeps the session's user record in step with the newly bound address.
                session.getUser().email = newMail;
                finish();
            } else {
                showToast(response.getResult().message);
            }
        }
        submitButton.setEnabled(true);
    }
}
