/*
 * Runs the SDK login screen: it checks the typed user name and password, sends them to the server
 * through the base form's task, and on success saves the account into the session, moves the
 * anonymous cart to the new user, notifies SDK listeners and closes. initData reads the launching
 * intent's action into loginMode, and onTaskResult later uses it to choose between returning
 * RESULT_OK to the caller and opening the user center. The login button is disabled while a
 * request is in flight and re-enabled when the result arrives. A successful registration started
 * from here also closes this screen with RESULT_OK.
 */
package com.norvania.dpaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.GoodsCache;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.response.UserInfoResponse;
import com.norvania.dpaysdk.entity.DPayUser;
import com.norvania.dpaysdk.listener.DPayOnSDKListener;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.ui.LoginOverlay;
import com.norvania.dpaysdk.ui.SpinnerCheckBox;

/**
 * 用户登录界面
 */
public class DPayActivityLogin extends DPayActivityBaseForm {
    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;

    /**
     * Trimmed values captured by validateInput; runInBackground sends these fields, not the live
     * EditText contents.
     */
    private String userName;
    private String password;

    /**
     * 0 means opened directly (user center after login), 1 from payment, 2 from recharge, 3 from a
     * third-party login call; it is set only in initData.
     */
    private int loginMode;

    /**
     * 从其他界面跳转过来的时候，根据不同的标识有不同的行为。
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        String action = getIntent().getAction();
        // Any action not matched below, including a null action, leaves mode 0; equals is called
        // on the constant, so a null action causes no error.
        loginMode = 0;
        if ("com.norvania.dpaysdk.LoginActivity.action_payment".equals(action)) {
            // 由支付按钮进入需要登录
            loginMode = 1;
        } else if ("com.norvania.dpaysdk.LoginActivity.third_party".equals(action)) {
            // 由第三方调用了登录接口则进入需要登录
            loginMode = 3;
        } else if ("com.norvania.dpaysdk.LoginActivity.action_recharge".equals(action)) {
            // 由充值界面进入登录界面
            loginMode = 2;
        }
    }

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutId("dpay_login");
    }

    @Override
    protected String getTitleText() {
        return ResourceUtil.getString("dpay_tv_welcome");
    }

    private TextView.OnEditorActionListener passwordEditorListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Fires for the keyboard's Done action or an Enter key-down; the key-up half of Enter
            // is ignored, so one press starts one login.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                InputMethodManager imm = (InputMethodManager) v
                        .getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden even when validation then fails.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (validateInput()) {
                    loginButton.setEnabled(false);
                    startLoginTask();
                    // The event is consumed only when a login starts; otherwise false lets the
                    // default editor handling run.
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Returns true only when both fields are non-empty after trimming, and stores them in userName
     * and password; the user name is stored even if the password check then fails. Example: "  bob
     * " becomes "bob", and a password of only spaces is rejected.
     */
    protected boolean validateInput() {
        boolean validated = false;
        String validateStr = usernameInput.getText().toString().trim();
        if (TextUtils.isEmpty(validateStr)) {
            shakeAndShowError(usernameInput, "dpay_user_is_null_error");
        } else {
            userName = validateStr;
            //验证密码
            validateStr = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(validateStr)) {
                shakeAndShowError(passwordInput, "dpay_user_is_null_error");
            } else {
                password = validateStr;
                validated = true;
            }
        }

        return validated;
    }

    private void startLoginTask() {
        // One ActivityTask is created lazily and registered once; later attempts reuse it through
        // checkAndRequest.
        if (currentTask == null) {
            currentTask = new ActivityTask(this);
            addTask(currentTask);
        }
        currentTask.checkAndRequest();
    }

    @Override
    protected void initViews() {
        passwordInput = (EditText) findViewById(ResourceUtil.getViewId("dpay_et_password"));
        passwordInput.setOnEditorActionListener(passwordEditorListener);

        usernameInput = (EditText) findViewById(ResourceUtil.getViewId("dpay_et_user"));
        // When a previous name is prefilled, focus moves straight to the password.
        String savedUserName = session.getUserName();
        if (!TextUtils.isEmpty(savedUserName)) {
            usernameInput.setText(savedUserName);
            passwordInput.requestFocus();
        }

        loginButton = (Button) findViewById(ResourceUtil.getViewId("dpay_btn_login"));
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    loginButton.setEnabled(false);
                    startLoginTask();
                }
            }
        });

        findViewById(ResourceUtil.getViewId("dpay_btn_regist")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(DPayActivityLogin.this, DPayActivityRegist.class), 11);
            }
        });

        findViewById(ResourceUtil.getViewId("dpay_btn_retrieve_password")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(DPayActivityLogin.this, DPayActivityRetrievePassword.class));
            }
        });
    }

    @Override
    protected void setupNavigation(boolean isActived) {
        navigationMenu = (SpinnerCheckBox) findViewById(ResourceUtil.getViewId("dpay_navigation"));
        // Navigation is hidden whatever the flag says.
        hideNavigation();
    }

    @Override
    protected Object runInBackground(Object params) {
        // Uses the fields filled by the last successful validateInput, so this must follow
        // validation.
        return ServerApi.login(userName, password);
    }

    @Override
    protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
        // When the base class has already handled an error, nothing is shown here, but the button
        // is still re-enabled below.
        if (!isErrorDealed) {
            UserInfoResponse response = (UserInfoResponse) result;
            if (response.getResult() == ResultCode.SUCCESS) {
                // 保存用户信息
                saveUserInfo(response);

                // 把匿名购物车中的商品转移到指定用户的购物车
                GoodsCache cart = GoodsCache.getInstance();
                // Goods held under id 0 are removed and then added under the uin returned by the
                // server, so the anonymous cart ends up empty.
                cart.addAllGoods(response.getUin(), cart.removeAllGoods(0));

                // Modes 1 to 3 hand RESULT_OK back to whoever started this screen; mode 0, for
                // example an intent with no action, opens the user center instead.
                switch (loginMode) {
                case 1:
                case 2:
                case 3:
                    setResult(RESULT_OK);
                    break;

                default:
                    // 登录成功进入用户中心
                    startActivity(new Intent(this, DPayActivityUserCenter.class));
                    break;
                }

                new LoginOverlay(this).show();

                // 登录成功后通知监听器
                notifyUserLogin();
                finish();
            } else if (response.getResult() == ResultCode.USER_NOT_EXIST || response.getResult() == ResultCode.PASSWORD_ERROR) {
                this.showResToast("dpay_user_or_password_error");
            } else if(response.getResult() == ResultCode.USER_FORBIDDEN) {
                this.showResToast("dpay_user_forbidden");
            } else {
                this.showToast(response.getResult().message);
            }
        }
        loginButton.setEnabled(true);
    }

    protected void notifyUserLogin() {
        // Listeners are called in reverse index order, and null slots are skipped.
        for (int i = DPayManager.listeners.size() - 1; i >= 0; i--) {
            DPayOnSDKListener listener = DPayManager.listeners.get(i);
            if (listener != null) {
                listener.onUserLogin();
            }
        }
    }

    private void saveUserInfo(UserInfoResponse response) {
        session.saveUserName(userName);
        // Fills the session's user object in place; the balance takes the server's present total.
        DPayUser user = session.getUser();
        user.userName = userName;
        user.id = response.getUin();
        user.balance = response.getPresentTotal();
        user.rechargeTotal = response.getRechargeTotal();
        user.consumeTotal = response.getConsumeTotal();
        user.ustate = response.getUserStatus();
        user.email = response.getEmail();
        user.estate = response.getEmailStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Request 11 is the registration screen started above; on RESULT_OK this screen passes OK
        // on and closes, while any other result keeps it open.
        case 11:
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }
}
