/*
 * Shows the account and a single goods item passed in the launching intent, then pays for it from
 * the user's balance. startPayment chooses between sending the user to login, sending them to the
 * balance-top-up screen, or running the purchase task. runInBackground submits the goods as a
 * one-item list, and onTaskResult stores the new totals in the session and opens the success
 * screen. On every resume the account line is filled from cached values and then refreshed by an
 * account-detail request.
 */
package com.norvania.dpaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.PurchaseResponse;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.entity.DPayPurchase;
import com.norvania.dpaysdk.entity.DPayUser;
import com.norvania.dpaysdk.listener.DPayGetAccountDetailListener;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.task.AccountDetailTask;
import com.norvania.dpaysdk.ui.MathUtil;

import java.util.ArrayList;

/**
 * 购买确认界面。
 * <p>显示账户余额、商品信息和确认支付的按钮
 */
public class DPayActivityPurchaseConfirm extends DPayActivityBaseShoppingMall {
    /**
     * initData closes the screen when this extra is missing, and initViews reads its name, price
     * and count.
     */
    private DPayGoods goods;

    private TextView usernameView;
    private TextView balanceView;
    private TextView goodsNameView;
    private TextView unitPriceView;
    private TextView goodsNumberView;
    private TextView totalPaymentView;
    private Button payButton;

    private AccountDetailTask accountDetailLoader;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent().hasExtra("extra_goods")) {
            goods = (DPayGoods) getIntent().getExtras().get("extra_goods");
        }

        if (goods == null) {
            showResToast("dpay_transport_data_error");
            finish();
        }
    }

    @Override
    protected String getTitleText() {
        return ResourceUtil.getString("dpay_purchase_confirm");
    }

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutId("dpay_purchase_confirm");
    }

    @Override
    protected void initViews() {
        super.initViews();
        payButton = (Button) findViewById(ResourceUtil.getViewId("dpay_btn_payment_now"));
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startPayment();
            }
        });

        usernameView = (TextView) findViewById(ResourceUtil.getViewId("dpay_tv_username"));
        balanceView = (TextView) findViewById(ResourceUtil.getViewId("dpay_tv_balance"));

        goodsNameView = (TextView) findViewById(ResourceUtil.getViewId("dpay_goods_name"));
        unitPriceView = (TextView) findViewById(ResourceUtil.getViewId("dpay_tv_unit_price"));
        goodsNumberView = (TextView) findViewById(ResourceUtil.getViewId("dpay_tv_goods_number"));
        totalPaymentView = (TextView) findViewById(ResourceUtil.getViewId("dpay_total_payment"));

        goodsNameView.setText(goods.name);
        unitPriceView.setText(String.format(ResourceUtil.getString("dpay_goods_unit_price"),
                goods.getPrice(), DPayManager.getAppDetail().getCurrencyName()));
        goodsNumberView.setText(String.format(ResourceUtil.getString("dpay_goods_number"),
                goods.count));
        // The total is unit price times count, e.g. 2.5 × 4 = 10.0, formatted into a resource
        // string that may contain HTML markup.
        totalPaymentView.setText(Html.fromHtml(String.format(
                ResourceUtil.getString("dpay_total_payment"),
                goods.getPrice() * goods.count, DPayManager.getAppDetail().getCurrencyName())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request starts first and the cached values are shown at once; the listener
        // overwrites the balance when the reply arrives.
        loadAccountDetail();
        refreshAccountInfo();
    }

    private void loadAccountDetail() {
        if (DPayManager.isUserLoggedIn()) {
            if (accountDetailLoader == null) {
                accountDetailLoader = new AccountDetailTask(accountDetailListener);
            }
            accountDetailLoader.executeUnnamed();
        }
    }

    private void refreshAccountInfo() {
        if (DPayManager.isUserLoggedIn()) {
            showAccountInfo(
                    DPayManager.getUserName(),
                    String.format(ResourceUtil.getString("dpay_balance_colon"),
                            DPayManager.getUserBalance(), DPayManager.getAppDetail().getCurrencyName()),
                    null);
        } else {
            // When logged out, the balance line becomes a login link using the third-party action,
            // so after login the login screen finishes and onResume here shows the account.
            showAccountInfo(ResourceUtil.getString("dpay_tv_welcome"),
                    ResourceUtil.getString("dpay_tv_login"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DPayActivityPurchaseConfirm.this, DPayActivityLogin.class);
                            intent.setAction("com.norvania.dpaysdk.LoginActivity.third_party");
                            startActivity(intent);
                        }
                    });
        }
    }

    private void showAccountInfo(String username, String balance, View.OnClickListener listener) {
        usernameView.setText(username);
        balanceView.setText(Html.fromHtml(balance));
        // A null listener clears any login click that was set while logged out.
        balanceView.setOnClickListener(listener);
    }

    private DPayGetAccountDetailListener accountDetailListener = new DPayGetAccountDetailListener() {

        @Override
        public void onGetUserBalance(DPayResultCode status, float totalBalance, float consumeTotalMoney,
                                     float rechargeTotalMoney) {
            // A reply that arrives after the screen starts closing is dropped; the text uses
            // DPayManager's balance, not the callback arguments.
            if (!isFinishing() && status == DPayResultCode.SUCCESS) {
                showAccountInfo(
                        DPayManager.getUserName(),
                        String.format(ResourceUtil.getString("dpay_balance_colon"),
                                DPayManager.getUserBalance(), DPayManager.getAppDetail()
                                .getCurrencyName()),
                        null);
            }
        }
    };

    private void startPayment() {
        // Disabled at once; each branch that does not start the purchase task re-enables it, and
        // the task path re-enables it in onTaskResult.
        payButton.setEnabled(false);

        // 支付金额等于商品单价*商品数量
        float needPayAmount = goods.getPrice() * goods.count;
        float balance = DPayManager.getUserBalance();
        // MathUtil.round is applied before the sign test. Example: price 1.5 × count 3 = 4.5 with
        // a balance of 4.0 gives an overage of -0.5, so 0.5 is passed as the required amount.
        float overage = (float) MathUtil.round(balance - needPayAmount, 2);

        // The login check comes before the balance check, so a logged-out user always goes to
        // login first; the payment action makes the login screen return here instead of opening
        // the user center.
        if (!DPayManager.isUserLoggedIn()) {
            Intent intent = new Intent(this, DPayActivityLogin.class);
            intent.setAction("com.norvania.dpaysdk.LoginActivity.action_payment");
            startActivity(intent);
            payButton.setEnabled(true);
        } else if (overage < 0f) {
            // 没有足够的金额支付
            Intent intent = new Intent(this, DPayActivityBalanceNotEnough.class);
            intent.putExtra("extra_required_amount",
                    Math.abs(overage));
            // Request 11 is the top-up screen; onActivityResult retries the payment when it
            // returns.
            startActivityForResult(intent, 11);
            payButton.setEnabled(true);
        } else {
            if (currentTask == null) {
                currentTask = new ActivityTask(this);
                addTask(currentTask);
            }
            currentTask.checkAndRequest();
        }
    }

    @Override
    protected Object runInBackground(Object params) {
        ArrayList<DPayPurchase> purchases = new ArrayList<DPayPurchase>();
        // The purchase API takes a list, so the single goods item is wrapped in a one-item list.
        purchases.add(new DPayPurchase(goods));
        return ServerApiFacade.submitPurchases(purchases);
    }

    @Override
    protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
        if (!isErrorDealed) {
            PurchaseResponse response = (PurchaseResponse) result;
            // Success needs both the SUCCESS code and status 1; a SUCCESS code with any other
            // status falls to the final branch and shows that code's message.
            if (response.getResult() == ResultCode.SUCCESS && response.getStatus() == 1) {
                DPayUser user = session.getUser();
                user.consumeTotal = response.getConsumeTotal();
                user.balance = response.getPresentTotal();
                user.rechargeTotal = response.getRechargeTotal();

                Intent intent = new Intent(this, DPayActivityPurchaseSuccessed.class);
                intent.putExtra("extra_goods", goods);
                startActivity(intent);
                finish();
            } else if (response.getResult() == ResultCode.GOODS_PURCHASED) {
                showResToast("dpay_goods_has_purchased");
            } else {
                showToast(response.getResult().message);
            }
        }
        payButton.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 11:
            // Runs for request 11 whatever result code came back; it compares the unrounded cost
            // with the current balance and retries payment only when the balance now covers it.
            float needPayAmount = goods.getPrice() * goods.count;
            float balance = DPayManager.getUserBalance();
            if (needPayAmount <= balance) {
                startPayment();
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }
}
