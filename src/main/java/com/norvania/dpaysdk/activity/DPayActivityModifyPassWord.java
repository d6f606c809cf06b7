/*
 * Runs the change-password form: validateInputs checks the old and new password, the submit click
 * starts the base form's task, runInBackground sends the change for the logged-in user name, and
 * onTaskResult either opens the user center or shows the server's message.
 */
package com.norvania.dpaysdk.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.response.VoidResponse;
import com.norvania.dpaysdk.resource.ResourceUtil;

/**
 * 修改密码界面
 */
public class DPayActivityModifyPassWord extends DPayActivityBaseForm {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private Button submitButton;

    private String oldPassword;
    private String newPassword;

    /**
     * The two password fields are looked up on the first call, because initViews binds only the
     * submit button.
     */
    protected boolean validateInputs() {
        if (oldPasswordInput == null) {
            oldPasswordInput = (EditText) findViewById(ResourceUtil.getViewId("dpay_et_old_password"));
            newPasswordInput = (EditText) findViewById(ResourceUtil.getViewId("dpay_et_new_password"));
        }

        boolean validated = false;
        String validateStr = oldPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(validateStr)) {
            shakeAndShowError(oldPasswordInput, "dpay_is_null_error");
        } else {
            // Saved even when the new password is then rejected.
            oldPassword = validateStr;

            validateStr = newPasswordInput.getText().toString().trim();
            // Length is measured after trimming; a valid new password has 7 to 15 characters
            // inclusive, so 6 fails, 7 and 15 pass, and 16 fails.
            int length = validateStr.length();
            if (TextUtils.isEmpty(validateStr)) {
                shakeAndShowError(newPasswordInput, "dpay_is_null_error");
            } else if (length < 7 || length > 15) {
                shakeAndShowError(newPasswordInput, "dpay_password_not_meet_requirements");
            } else {
                newPassword = validateStr;
                validated = true;
            }
        }
        return validated;
    }

    @Override
    protected String getTitleText() {
        return ResourceUtil.getString("dpay_modify_password");
    }

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutId("dpay_modify_password");
    }

    @Override
    protected void initViews() {
        submitButton = (Button) findViewById(ResourceUtil.getViewId("dpay_btn_submit"));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    // Stays disabled until onTaskResult runs, which blocks repeat submits; a
                    // failed validation leaves it enabled.
                    v.setEnabled(false);
                    // The task is created and registered once, then reused on later submits.
                    if (currentTask == null) {
                        currentTask = new ActivityTask(DPayActivityModifyPassWord.this);
                        addTask(currentTask);
                    }
                    currentTask.checkAndRequest();
                }
            }
        });
    }

    @Override
    protected Object runInBackground(Object params) {
        return ServerApi.changePassword(DPayManager.getUserName(), oldPassword, newPassword);
    }

    @Override
    protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
        if (!isErrorDealed) {
            VoidResponse response = (VoidResponse) result;
            // On success the user center opens and this form closes; any other result code shows
            // its server message and keeps the form open.
            if (response.getResult() == ResultCode.SUCCESS) {
                showResToast("dpay_modify_password_successed");
                Intent intent = new Intent(this, DPayActivityUserCenter.class);
                startActivity(intent);
                finish();
            } else {
                showToast(response.getResult().message);
            }
        }
        // Re-enabled on every outcome, including errors already handled by the base class.
        submitButton.setEnabled(true);
    }
}
