/*
 * Shows the screen for a purchase the account balance cannot cover, with a grid of recharge
 * methods. It reads the shortfall from the launching intent and shows it with the app's currency
 * name. Recharge patterns already held in the shared session are drawn at once. Otherwise a task
 * fetches them through runInBackground, and onTaskResult stores them in the session before drawing
 * the grid. A result for request code 11 is passed back to the caller and the screen closes.
 */
package com.norvania.dpaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.ViewFactory;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.response.PayPatternListResponse;
import com.norvania.dpaysdk.entity.DPayRechargePattern;
import com.norvania.dpaysdk.resource.ResourceUtil;

import java.util.ArrayList;

/**
 * 帐户余额不足界面
 */
public class DPayActivityBalanceNotEnough extends DPayActivityBaseShoppingMall {
	/** 由于余额不足而需要消费的金额 */
	private float requiredAmount;
	/** 显示需要充值的金额 */
	private TextView amountText;
	/** 模式列表容器 */
	private RelativeLayout rechargeContainer;

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The login screen is started on top of this one, but initialisation carries on either
		// way.
		if(!DPayManager.isUserLoggedIn())
			startLoginActivity();
		// Falls back to 0 when the caller supplied no amount.
		requiredAmount = getIntent().getFloatExtra("extra_required_amount", 0);
	}

	@Override
	protected String getTitleText() {
		return ResourceUtil.getString("dpay_recharge_center");
	}

	@Override
	protected int getLayoutRes() {
		return ResourceUtil.getLayoutId("dpay_balance_not_enough");
	}

	@Override
	protected void initViews() {
		super.initViews();
		amountText = (TextView) findViewById(ResourceUtil.getViewId("dpay_need_charge_amount"));
		// The resource string takes the amount and then the currency name as format arguments, and
		// is rendered as HTML so it can carry markup.
		amountText.setText(Html.fromHtml(String.format(ResourceUtil.getString("dpay_please_recharge"), requiredAmount, DPayManager.getAppDetail().getCurrencyName())));
		rechargeContainer = (RelativeLayout) findViewById(ResourceUtil.getViewId("dpay_rl_mode"));
	}

	@Override
	protected void onAfterInit() {
		ArrayList<DPayRechargePattern> patterns = session.getPatterns();
		// Patterns cached in the session skip the network request entirely.
		if(patterns.size() > 0)
			showPatternGrid();
		else {
			// The task is created and registered only once, so later calls reuse the same task.
			if(currentTask == null){
				currentTask = new ActivityTask(this);
				addTask(currentTask);
			}
			currentTask.checkAndRequest();
		}
	}

	/**
	 * 布局充值方式视图
	 */
	private void showPatternGrid() {
		// Clearing first keeps repeated calls, such as the one after a fetch, from stacking
		// several grids.
		rechargeContainer.removeAllViews();
		View rechargeView = ViewFactory.createPatternGrid(this, requiredAmount, -1);
		// When no grid view is produced, the container is left empty.
		if(rechargeView != null){
			rechargeContainer.addView(rechargeView);
		}
	}

	/**
	 * 启动登陆界面
	 */
	private void startLoginActivity(){
		Intent intent = new Intent(this, DPayActivityLogin.class);
		intent.setAction("com.norvania.dpaysdk.LoginActivity.action_recharge");
		startActivity(intent);		
	}

	@Override
	protected Object runInBackground(Object param) {
		// The value returned here is what onTaskResult later casts to PayPatternListResponse.
		return ServerApi.getPayPatterns();
	}

	@Override
	protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
		// 请求成功时显示充值方式
		if(!isErrorDealed){
			PayPatternListResponse response = (PayPatternListResponse) result;
			if(response.getResult() == ResultCode.SUCCESS){
				session.setPatterns(response.getPatterns());
				showPatternGrid();
			}else{
				// The session is left without patterns, so the next onAfterInit requests them
				// again.
				showToast(response.getResult().message);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 将结果传回调用方并关闭
		if(requestCode == 11){
			setResult(resultCode, data);
			finish();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
