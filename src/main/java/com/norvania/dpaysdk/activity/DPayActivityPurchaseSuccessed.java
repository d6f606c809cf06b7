/*
 * Shows what was just bought and the total spent, together with the user name and balance. When
 * the intent carries a goods item, only that item is listed; otherwise the current user's whole
 * cart is listed and then emptied. On each resume the balance is shown from cached values and then
 * replaced when the account-detail request answers.
 */
package com.norvania.dpaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.GoodsCache;
import com.norvania.dpaysdk.ViewFactory;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.listener.DPayGetAccountDetailListener;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.task.AccountDetailTask;

import java.util.ArrayList;

/**
 * 购买成功页面
 */
public class DPayActivityPurchaseSuccessed extends DPayActivityBaseShoppingMall {
    /**
     * Null when the screen opens without the extra, which switches showPurchasedGoods to cart
     * mode.
     */
    private DPayGoods goods;

    private TextView usernameView;
    private TextView balanceView;
    private LinearLayout goodsContainer;
    private TextView totalPaymentView;
    private Button backButton;

    private AccountDetailTask accountDetailLoader;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent().hasExtra("extra_goods")) {
            goods = (DPayGoods) getIntent().getExtras().get("extra_goods");
        }
    }

    @Override
    protected String getTitleText() {
        return ResourceUtil.getString("dpay_purchase_successed");
    }

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutId("dpay_purchase_successed");
    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton = (Button) findViewById(ResourceUtil.getViewId("dpay_btn_back_shopping_mall"));
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens the shopping mall without finishing this screen.
                startActivity(new Intent(DPayActivityPurchaseSuccessed.this, DPayActivityShoppingMall.class));
            }
        });

        usernameView = (TextView) findViewById(ResourceUtil.getViewId("dpay_tv_username"));
        balanceView = (TextView) findViewById(ResourceUtil.getViewId("dpay_tv_balance"));
        totalPaymentView = (TextView) findViewById(ResourceUtil.getViewId("dpay_total_payment"));
        goodsContainer = (LinearLayout) findViewById(ResourceUtil.getViewId("dpay_ll_purchase"));

        showPurchasedGoods();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the refresh first, then shows the cached name and balance until the listener
        // replaces the balance.
        loadAccountDetail();
        usernameView.setText(DPayManager.getUserName());
        balanceView.setText(Html.fromHtml(String.format(
                ResourceUtil.getString("dpay_balance_colon"), DPayManager.getUserBalance(),
                DPayManager.getAppDetail().getCurrencyName())));
    }

    private void loadAccountDetail() {
        if (DPayManager.isUserLoggedIn()) {
            if (accountDetailLoader == null) {
                accountDetailLoader = new AccountDetailTask(accountDetailListener);
            }
            accountDetailLoader.executeUnnamed();
        }
    }

    private DPayGetAccountDetailListener accountDetailListener = new DPayGetAccountDetailListener() {

        @Override
        public void onGetUserBalance(DPayResultCode status, float totalBalance, float consumeTotalMoney,
                                     float rechargeTotalMoney) {
            // Ignored when the screen is finishing; only the balance text changes, and it is read
            // from DPayManager rather than from the callback's numbers.
            if (!isFinishing() && status == DPayResultCode.SUCCESS) {
                balanceView.setText(Html.fromHtml(String.format(
                        ResourceUtil.getString("dpay_balance_colon"), DPayManager.getUserBalance(),
                        DPayManager.getAppDetail().getCurrencyName())));
            }
        }
    };

    private void showPurchasedGoods() {
        // Cleared first so that a repeated call does not stack duplicate rows.
        goodsContainer.removeAllViews();

        ArrayList<DPayGoods> purchases;
        if (goods == null) {
            purchases = GoodsCache.getInstance().getGoods(DPayManager.getUserId());
        } else {
            purchases = new ArrayList<DPayGoods>();
            // 单个物品不为空则是从购买确认界面过来的
            purchases.add(goods);
        }

        float total = 0;
        int length = purchases.size();
        // Sums price × count over all items and places a divider between rows but not after the
        // last one. Example: 2.0 × 3 and 1.5 × 2 give a total of 9.0 with one divider; an empty
        // cart gives 0 and no rows.
        for (int i = 0; i < length; i++) {
            DPayGoods item = purchases.get(i);
            total += item.getPrice() * item.count;
            goodsContainer.addView(ViewFactory.createPurchaseView(this, item));
            if (i < length - 1) {
                goodsContainer.addView(ViewFactory.createDividerView(this));
            }
        }

        totalPaymentView.setText(Html.fromHtml(String.format(
                ResourceUtil.getString("dpay_total_cost"), total,
                DPayManager.getAppDetail().getCurrencyUnit(),
                DPayManager.getAppDetail().getCurrencyName())));

        // Only in cart mode, and only after listing, are the user's cart goods removed and
        // updateCartCount called.
        if (goods == null) {
            GoodsCache.getInstance().removeAllGoods(DPayManager.getUserId());
            updateCartCount();
        }
    }
}
