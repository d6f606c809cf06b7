/*
 * Account page for the logged-in user, showing the name, balance and email state, with links to
 * change the password, recharge, bind an email and log out. initData sends a logged-out user to
 * login and finishes this screen. onResume shows DPayManager's and the session's current values
 * and starts an AccountDetailTask. The task's listener later rewrites only the balance line.
 */
package com.norvania.dpaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.entity.DPayUser;
import com.norvania.dpaysdk.listener.DPayGetAccountDetailListener;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.task.AccountDetailTask;

/**
 * 账户中心
 *
 */
public class DPayActivityUserCenter extends DPayActivityBase {
	private TextView usernameText;
	private TextView balanceText;
	private TextView mailText;
	private Button logoutButton;
	private Button bindMailButton;
	private AccountDetailTask accountDetailTask;

	/**
	 * Ignored once the activity is finishing. On success it redraws the balance from DPayManager,
	 * not from the callback's parameters.
	 */
	private DPayGetAccountDetailListener accountDetailListener = new DPayGetAccountDetailListener() {

		@Override
		public void onGetUserBalance(DPayResultCode resultCode, float userBalance, float consumeTotal, float rechargeTotal) {
			if (isFinishing()) {
				return;
			}
			if (resultCode == DPayResultCode.SUCCESS) {
				balanceText.setText(Html.fromHtml(String.format(ResourceUtil.getString("dpay_user_balance"), DPayManager.getUserBalance(),
						DPayManager.getAppDetail().getCurrencyName())));
			}
		}
	};

	@Override
	protected String getTitleText() {
		return ResourceUtil.getString("dpay_user_center");
	}

	@Override
	protected int getLayoutRes() {
		return ResourceUtil.getLayoutId("dpay_user_center");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (!DPayManager.isUserLoggedIn()) {
			Intent intent = new Intent(this, DPayActivityLogin.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected Button getDisabledButton() {
		return homeButton;
	}

	@Override
	protected void initViews() {
		logoutButton = (Button) findViewById(ResourceUtil.getViewId("dpay_btn_cancellation"));
		bindMailButton = (Button) findViewById(ResourceUtil.getViewId("dpay_btn_user_bind_mail"));
		logoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling the button blocks repeated taps while logout runs.
				v.setEnabled(false);
				logout();
			}
		});
		findViewById(ResourceUtil.getViewId("dpay_rl_modify_password")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openModifyPassword();
			}
		});

		findViewById(ResourceUtil.getViewId("dpay_rl_recharge")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openRecharge();
			}
		});

		findViewById(ResourceUtil.getViewId("dpay_rl_bind_mail")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openBindMail();
			}
		});

		usernameText = (TextView) findViewById(ResourceUtil.getViewId("dpay_tv_username"));
		balanceText = (TextView) findViewById(ResourceUtil.getViewId("dpay_tv_balance"));
		mailText = (TextView) findViewById(ResourceUtil.getViewId("dpay_tv_mail"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The task result arrives later through accountDetailListener. The lines below show values
		// already held.
		loadAccountDetail();
		usernameText.setText(DPayManager.getUserName());
		balanceText.setText(Html.fromHtml(String.format(ResourceUtil.getString("dpay_user_balance"), DPayManager.getUserBalance(), DPayManager
				.getAppDetail().getCurrencyName())));
		// With an email set, the button reads "not verified", and it reads "bound" when estate is
		// 1. Without an email, the mail text and button keep their layout text.
		DPayUser user = session.getUser();
		if (!TextUtils.isEmpty(user.email)) {
			mailText.setText(user.email);
			bindMailButton.setText(ResourceUtil.getString("dpay_tv_has_not_verification"));
			if (user.estate == 1) {
				bindMailButton.setText(ResourceUtil.getString("dpay_tv_has_bind_mail"));
			}
		}
	}

	/**
	 * Runs only when logged in, reusing one task object across resumes.
	 */
	private void loadAccountDetail() {
		if (DPayManager.isUserLoggedIn()) {
			if (accountDetailTask == null) {
				accountDetailTask = new AccountDetailTask(accountDetailListener);
			}
			accountDetailTask.executeUnnamed();
		}
	}

	private void openModifyPassword() {
		Intent intent = new Intent(this, DPayActivityModifyPassWord.class);
		startActivity(intent);
	}

	private void openRecharge() {
		Intent intent = new Intent(this, DPayActivityRechargeCenter.class);
		startActivity(intent);
	}

	/**
	 * A user without an email goes to the bind screen. A user who already has one goes to the
	 * bind-new-mail screen.
	 */
	private void openBindMail() {
		Intent intent;
		if (TextUtils.isEmpty(session.getUser().email)) {
			intent = new Intent(DPayActivityUserCenter.this, DPayActivityBindMail.class);
		} else {
			intent = new Intent(DPayActivityUserCenter.this, DPayActivityBindNewMail.class);
		}
		startActivity(intent);
	}
}
