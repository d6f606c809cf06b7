/*
 * Recharge center screen: on creation it clamps an optional preset amount, then shows a grid of
 * recharge patterns. The patterns come from the session cache when it holds any, or else from a
 * request through the base activity's task, which onTaskResult then caches. Every onResume paints
 * the account header at once from DPayManager and also starts AccountDetailTask, whose listener
 * repaints the header when the server answers. With no user logged in, the header becomes a login
 * link and a modal dialog offers login (request code 12) or leaving. Results that arrive under
 * request code 11 are handed back to this activity's caller.
 */
package com.norvania.dpaysdk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.ViewFactory;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.response.PayPatternListResponse;
import com.norvania.dpaysdk.entity.DPayRechargePattern;
import com.norvania.dpaysdk.listener.DPayGetAccountDetailListener;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.task.AccountDetailTask;

import java.util.ArrayList;

/**
 * 充值中心界面
 *
 */
public class DPayActivityRechargeCenter extends DPayActivityBase {
    private TextView usernameView;
    private TextView balanceView;
    private RelativeLayout rechargeModeLayout;

    /**
     * 用于获取用户最新信息的task
     */
    private AccountDetailTask balanceLoader;

    /**
     * 充值界面初始值
     */
    private int rechargeAmount = -1;

    @Override
    protected String getTitleText() {
        return ResourceUtil.getString("dpay_recharge_center");
    }

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutId("dpay_recharge_mode");
    }

    @Override
    protected void initViews() {
        usernameView = (TextView) findViewById(ResourceUtil.getViewId("dpay_tv_username"));
        balanceView = (TextView) findViewById(ResourceUtil.getViewId("dpay_tv_balance"));
        rechargeModeLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("dpay_rl_mode"));
    }

    /**
     * 初始化充值初始值
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent().hasExtra("extra_recharge_amount")) {
            rechargeAmount = getIntent().getExtras().getInt("extra_recharge_amount", -1);
            // Out-of-range values are clamped, not rejected: 0 or -5 becomes 1, and 1500000
            // becomes 999999. A key present with a non-int value reads as the default -1 and so
            // also becomes 1.
            if (rechargeAmount <= 0) {
                rechargeAmount = 1;
            } else if (rechargeAmount > 999999) {
                rechargeAmount = 999999;
            }
        }
    }

    @Override
    protected Button getDisabledButton() {
        return rechargeButton;
    }

    @Override
    protected void onAfterInit() {
        // Cached patterns skip the network entirely; only an empty cache leads to the request
        // whose answer is handled in onTaskResult.
        final ArrayList<DPayRechargePattern> patterns = session.getPatterns();
        if (patterns.size() > 0) {
            showRechargeView();
        } else {
            //判断是否有任务创建，如果没有，则进行创建
            if (currentTask == null) {
                // The task is created and registered only once, so a later call reuses the same
                // instance.
                currentTask = new ActivityTask(this);
                this.addTask(currentTask);
            }
            currentTask.checkAndRequest();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch is started first, then refreshAccountInfo shows the values DPayManager already
        // holds, and balanceListener repaints the same header once the fetch returns. Because this
        // runs on every resume, coming back from login refreshes the header, and a logged-out user
        // sees the login dialog again each time.
        loadBalance();
        refreshAccountInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A result from a screen started with code 11 is passed unchanged to whoever started
            // this activity, which then closes.
            case 11:
                this.setResult(resultCode, data);
                finish();
                break;
            // Code 12 comes from the login dialog's button. If login did not succeed, the dialog
            // stays open, so the user must either log in or leave.
            case 12:
                /*登录成功则关闭对话框*/
                if (DPayManager.isUserLoggedIn()) {
                    dismissDialog(DIALOG_LOGIN);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void loadBalance() {
        if (DPayManager.isUserLoggedIn()) {//如果已经登录,去拉取账户信息
            /*加载用户最新信息*/
            if (balanceLoader == null) {
                // Created lazily and reused by later resumes.
                balanceLoader = new AccountDetailTask(balanceListener);
            }
            balanceLoader.executeUnnamed();
        }
    }

    /* DPay listener */
    private DPayGetAccountDetailListener balanceListener = new DPayGetAccountDetailListener() {
        @Override
        public void onGetUserBalance(DPayResultCode resultCode, float presentBalance, float consumeTotal, float rechargeTotal) {
            //如果activity已经finish,就不再处理
            if (isFinishing()) {
                return;
            }
            // The header text is built from DPayManager's current balance and currency name, not
            // from the float values passed to this callback. On failure the header keeps what
            // refreshAccountInfo painted.
            if (resultCode == DPayResultCode.SUCCESS) {
                showUserInfo(DPayManager.getUserName(), String.format(ResourceUtil.getString("dpay_balance_colon"),
                        DPayManager.getUserBalance(), DPayManager.getAppDetail().getCurrencyName()), null);
            }
        }
    };

    private static final int DIALOG_LOGIN = 1;

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case DIALOG_LOGIN:
                // The button labelled with dpay_cancel closes the activity, and the one labelled
                // dpay_confirm opens login for result 12. Dismissing the dialog with back also
                // closes the activity, so a logged-out user cannot stay on this screen.
                dialog = new AlertDialog.Builder(this)
                        .setMessage(ResourceUtil.getString("dpay_recharge_center_login"))
                        .setPositiveButton(ResourceUtil.getString("dpay_cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton(ResourceUtil.getString("dpay_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(DPayActivityRechargeCenter.this, DPayActivityLogin.class);
                                intent.setAction("com.norvania.dpaysdk.LoginActivity.third_party");
                                startActivityForResult(intent, 12);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }).create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    /**
     * 初始化用户信息界面，未登录时提示登录
     */
    private void refreshAccountInfo() {
        if (DPayManager.isUserLoggedIn()) { //如果已经登录
            showUserInfo(DPayManager.getUserName(), String.format(ResourceUtil.getString("dpay_balance_colon"),
                    DPayManager.getUserBalance(), DPayManager.getAppDetail().getCurrencyName()), null);
        } else {
            showDialog(DIALOG_LOGIN);
            // The header doubles as a login link. Unlike the dialog's button, this path uses
            // startActivity without a result, so it is the next onResume that picks up the login.
            showUserInfo(ResourceUtil.getString("dpay_tv_welcome"), ResourceUtil.getString("dpay_tv_login"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLoginForRecharge();
                }
            });
        }
    }

    /**
     * 显示用户名,余额
     */
    private void showUserInfo(String username, String balance, View.OnClickListener listener) {
        // The balance text goes through Html.fromHtml, so the dpay_balance_colon format may carry
        // markup. Passing a null listener drops the login click handler set while logged out.
        usernameView.setText(username);
        balanceView.setText(Html.fromHtml(balance));
        balanceView.setOnClickListener(listener);
    }

    /**
     * 跳转登陆界面
     */
    private void openLoginForRecharge() {
        Intent intent = new Intent(this, DPayActivityLogin.class);
        intent.setAction("com.norvania.dpaysdk.LoginActivity.action_recharge");
        startActivity(intent);
    }

    /**
     * 显示充值方式界面
     */
    private void showRechargeView() {
        // Clearing first keeps repeated calls (a cache hit and then a later network success) from
        // stacking grids. When ViewFactory returns null, the area stays empty.
        rechargeModeLayout.removeAllViews();
        View rechargeView = ViewFactory.createPatternGrid(this, 0.0F, rechargeAmount);
        if (rechargeView != null) {
            rechargeModeLayout.addView(rechargeView);
        }
    }

     /**
     * 获取充值点数
     */
    @Override
    protected Object runInBackground(Object params) {
        // Supplies the pattern-list request for the task started in onAfterInit; its return value
        // is the object onTaskResult casts to PayPatternListResponse.
        return ServerApi.getPayPatterns();
    }

     /**
     * 获取充值点数的返回结果
     */
    @Override
    protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
        // When the base class has already dealt with an error, nothing is shown here. On success
        // the list is cached in the session, so later onAfterInit calls take the cached branch.
        if (!isErrorDealed) {
            PayPatternListResponse response = (PayPatternListResponse) result;
            if (response.getResult() == ResultCode.SUCCESS) {
                /*缓存充值方式*/
                session.setPatterns(response.getPatterns());
                showRechargeView();
            } else {//否则显示错误信息
                showToast(response.getResult().message);
            }
        }
    }
}
