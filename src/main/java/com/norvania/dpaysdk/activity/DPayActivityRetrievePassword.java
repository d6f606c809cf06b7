/*
 * Password recovery form with one field that accepts a username or an email address. The submit
 * button checks that the field is non-empty, disables itself and asks the base activity's task to
 * run. runInBackground decides which resetPassword argument carries the text, and onTaskResult
 * reports the outcome and re-enables the button.
 */
package com.norvania.dpaysdk.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.response.EmptyResponse;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.ui.ValidatorUtil;

/**
 * 找回密码界面
 *
 */
public class DPayActivityRetrievePassword extends DPayActivityBaseForm {
    private EditText usernameEdit;
    private Button submitButton;

    private String username;

    @Override
    protected String getTitleText() {
        return ResourceUtil.getString("dpay_tv_retrieve_password");
    }

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutId("dpay_retrieve_password");
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        usernameEdit = (EditText) findViewById(ResourceUtil.getViewId("dpay_et_user"));
        submitButton = (Button) findViewById(ResourceUtil.getViewId("dpay_btn_submit"));

        /**
         * 校验输入后提交找回密码请求
         */
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    v.setEnabled(false);
                    if (currentTask == null) {
                        currentTask = new ActivityTask(DPayActivityRetrievePassword.this);
                        DPayActivityRetrievePassword.this.addTask(currentTask);
                    }
                    currentTask.checkAndRequest();
                }
            }
        });
    }



    /**
     * 检查输入的内容并保存
     */
    protected boolean validateInput() {
        // Only emptiness after trimming is checked; no format check is made here.
        String usernameStr = usernameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(usernameStr)) {
            shakeAndShowError(usernameEdit, "dpay_retrieve_password_hint");
            return false;
        } else {
            this.username = usernameStr;
        }
        return true;
    }

    /**
     * 找回密码
     */
    @Override
    protected Object runInBackground(Object params) {
        return ValidatorUtil.isValidEmail(username)//判断用户名是否是邮箱
                ? ServerApi.resetPassword(null, username)
                : ServerApi.resetPassword(username, null);
    }

    @Override
    protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
        if (!isErrorDealed) {
            EmptyResponse response = (EmptyResponse) result;
            // On success the screen closes after the toast; on failure it stays open so the input
            // can be corrected.
            if (response.getResult() == ResultCode.SUCCESS) {//如果返回成功
                showResToast("dpay_retrieve_password_successed");//在界面上显示 “找回密码成功”
                finish();
            } else {//否则显示失败信息
                showToast(response.getResult().message);
            }
        }
        // Re-enabled on every path, including errors the base class already handled.
        submitButton.setEnabled(true);
    }
}
