/*
 * Shows the current user's cart, read from GoodsCache by user id, with a header and a running
 * total. The header shows the greeting and balance, or a login link when no user is logged in.
 * onResume shows cached account values, starts an account refresh and recomputes the total. Cart
 * changes reported by CartAdapter recompute the total again. The pay button runs checkout, which
 * goes to login when the user id is 0, to the balance-not-enough screen when the balance is short,
 * and otherwise calls checkAndRequest on an ActivityTask. runInBackground submits the cart as
 * purchases, and onTaskResult handles success, already-purchased goods (dialog 1) or an error
 * toast. The totalPrice field is shared by calculateTotal, checkout and onActivityResult.
 */
package com.norvania.dpaysdk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.GoodsCache;
import com.norvania.dpaysdk.adapter.CartAdapter;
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
 * 购物车
 *
 */
public class DPayActivityShoppingCart extends DPayActivityBase {

	private TextView helloText;
	private TextView balanceText;
	private TextView totalPaymentText;
	private Button payNowButton;
	/**
	 * Holds the last sum written by calculateTotal. checkout and onActivityResult read it without
	 * recomputing it, so it is only current after onResume or a cart change has run
	 * calculateTotal.
	 */
	private float totalPrice;
	private ListView goodsListView;
	private CartAdapter cartAdapter;
	private AccountDetailTask accountDetailTask;

	/**
	 * Runs when AccountDetailTask finishes. It does nothing once the activity is finishing. On
	 * success it redraws the header from DPayManager's stored values, not from the callback's
	 * parameters.
	 */
	private DPayGetAccountDetailListener accountDetailListener = new DPayGetAccountDetailListener() {

		@Override
		public void onGetUserBalance(DPayResultCode resultCode, float userBalance, float consumeTotal, float rechargeTotal) {
			if (isFinishing()) {
				return;
			}
			if (resultCode == DPayResultCode.SUCCESS) {
				setHeader(String.format(ResourceUtil.getString("dpay_tv_hello"), DPayManager.getUserName()),
						String.format(ResourceUtil.getString("dpay_tv_user_balance"), DPayManager.getUserBalance(),
								DPayManager.getAppDetail().getCurrencyName()), null);
			}
		}
	};

	@Override
	protected String getTitleText() {
		return ResourceUtil.getString("dpay_shopping_cart");
	}

	@Override
	protected int getLayoutRes() {
		return ResourceUtil.getLayoutId("dpay_shopping_cart");
	}

	@Override
	protected void initViews() {
		helloText = (TextView) findViewById(ResourceUtil.getViewId("dpay_hello"));
		balanceText = (TextView) findViewById(ResourceUtil.getViewId("dpay_tv_balance"));
		totalPaymentText = (TextView) findViewById(ResourceUtil.getViewId("dpay_total_payment"));
		payNowButton = (Button) findViewById(ResourceUtil.getViewId("dpay_btn_payment_now"));
		payNowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkout();
			}
		});
		goodsListView = (ListView) findViewById(ResourceUtil.getViewId("dpay_listview"));
		// The list is left without an adapter here; onAfterInit attaches the CartAdapter.
		goodsListView.setAdapter(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh finishes later through accountDetailListener. Meanwhile refreshHeader shows
		// the values already held by DPayManager.
		loadAccountDetail();
		refreshHeader();
		totalPaymentText.setText(Html.fromHtml(String.format(ResourceUtil.getString("dpay_total_payment"), calculateTotal(),
				DPayManager.getAppDetail().getCurrencyName())));

	}

	/**
	 * Runs only for a logged-in user. One task object is created on first use and run again on
	 * each resume.
	 */
	private void loadAccountDetail() {
		if (DPayManager.isUserLoggedIn()) {
			if (accountDetailTask == null) {
				accountDetailTask = new AccountDetailTask(accountDetailListener);
			}
			accountDetailTask.executeUnnamed();
		}
	}

	/**
	 * A logged-out user gets a welcome text, and the balance line becomes a link that opens login
	 * with the third_party action. A logged-in user gets a null listener, which removes that link.
	 */
	private void refreshHeader() {
		if (DPayManager.isUserLoggedIn()) {
			setHeader(String.format(ResourceUtil.getString("dpay_tv_hello"), DPayManager.getUserName()),
					String.format(ResourceUtil.getString("dpay_tv_user_balance"), DPayManager.getUserBalance(),
							DPayManager.getAppDetail().getCurrencyName()), null);
		} else {
			setHeader(ResourceUtil.getString("dpay_tv_welcome"), ResourceUtil.getString("dpay_tv_login"), new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(DPayActivityShoppingCart.this, DPayActivityLogin.class);
					intent.setAction("com.norvania.dpaysdk.LoginActivity.third_party");
					startActivity(intent);
				}
			});
		}
	}

	private void setHeader(String hello, String balance, View.OnClickListener listener) {
		helloText.setText(hello);
		// The balance string is parsed as HTML.
		balanceText.setText(Html.fromHtml(balance));
		balanceText.setOnClickListener(listener);
	}

	@Override
	protected void onAfterInit() {
		// The adapter reports quantity changes through goodsChangeListener, and a row tap opens
		// the goods detail screen with that goods item as an extra.
		cartAdapter = new CartAdapter(DPayActivityShoppingCart.this);
		cartAdapter.setOnPurchaseChangeListener(goodsChangeListener);
		goodsListView.setAdapter(cartAdapter);
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
				DPayGoods goods = cartAdapter.getGoods(position);
				Intent goodsDetailIntent = new Intent(DPayActivityShoppingCart.this, DPayActivityGoodsDetail.class);
				goodsDetailIntent.putExtra("extra_goods", goods);
				startActivity(goodsDetailIntent);
			}
		});
	}

	/**
	 * Recomputes the total whenever the adapter reports a change to a purchase.
	 */
	private CartAdapter.OnPurchaseChangeListener goodsChangeListener = new CartAdapter.OnPurchaseChangeListener() {

		@Override
		public void onPurchaseChanged(DPayGoods goods) {
			totalPaymentText.setText(Html.fromHtml(String.format(ResourceUtil.getString("dpay_total_payment"), calculateTotal(),
					DPayManager.getAppDetail().getCurrencyName())));
		}
	};

	/**
	 * Sums price times count over the cached goods for the current user id and stores the result
	 * in totalPrice. For example, two items at 1.5 plus one at 3 gives 6.0. An empty cart gives 0.
	 */
	private float calculateTotal() {
		totalPrice = 0;
		ArrayList<DPayGoods> goods = GoodsCache.getInstance().getGoods(DPayManager.getUserId());
		for (DPayGoods g : goods) {
			totalPrice += (g.getPrice() * g.count);
		}
		return totalPrice;
	}

	/**
	 * An empty cart only shows a toast. Otherwise the button is disabled. The login and shortfall
	 * branches re-enable it at once, and the request branch leaves that to onTaskResult.
	 */
	private void checkout() {
		int size = GoodsCache.getInstance().getGoods(DPayManager.getUserId()).size();
		if (size > 0) {
			payNowButton.setEnabled(false);
			float balance = DPayManager.getUserBalance();
			// A negative overage is the shortfall. For example, a balance of 5 and a total of 8
			// give -3, and 3 is sent as the required amount.
			float overage = (float) MathUtil.round(balance - totalPrice, 2);
			// A user id of 0 counts as not logged in, so the user is sent to login with the
			// payment action.
			if (DPayManager.getUserId() == 0) {
				Intent loginIntent = new Intent(this, DPayActivityLogin.class);
				loginIntent.setAction("com.norvania.dpaysdk.LoginActivity.action_payment");
				startActivity(loginIntent);
				payNowButton.setEnabled(true);
			} else if (overage < 0) {
				Intent intent = new Intent(DPayActivityShoppingCart.this, DPayActivityBalanceNotEnough.class);
				intent.putExtra("extra_required_amount", Math.abs(overage));
				// Request code 11 is matched in onActivityResult.
				startActivityForResult(intent, 11);
				payNowButton.setEnabled(true);
			} else {
				// The task is created and registered with addTask only once. Later taps call
				// checkAndRequest on the same object.
				if (currentTask == null) {
					currentTask = new ActivityTask(this);
					addTask(currentTask);
				}
				currentTask.checkAndRequest();
			}
		} else {
			showResToast("dpay_has_no_purchases");
		}
	}

	/**
	 * Dialog 1 is built from the comma-separated ids in its bundle. Confirm removes each id from
	 * the cart and then recomputes the total; cancel only dismisses the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			final String goodsIds = args.getString("missed_goods_ids");
			dialog = new AlertDialog.Builder(this).setMessage(ResourceUtil.getString("dpay_purchased_goods_removed_tip"))
					.setPositiveButton(ResourceUtil.getString("dpay_cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(1);
						}
					}).setNegativeButton(ResourceUtil.getString("dpay_confirm"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// For example, "4,9" removes goods 4 and 9. With "4,x", goods 4 is
							// removed, and x fails to parse, is printed and skipped.
							String[] goodsIdsArray = goodsIds.split(",");
							for (String goodsId : goodsIdsArray) {
								try {
									int id = Integer.parseInt(goodsId);
									GoodsCache.getInstance().removeGoodsById(DPayManager.getUserId(), id);
									cartAdapter.notifyDataSetChanged();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							totalPaymentText.setText(Html.fromHtml(String.format(ResourceUtil.getString("dpay_total_payment"),
									calculateTotal(), DPayManager.getAppDetail().getCurrencyName())));
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	protected Object runInBackground(Object params) {
		ArrayList<DPayGoods> goods = GoodsCache.getInstance().getGoods(DPayManager.getUserId());
		ArrayList<DPayPurchase> purchases = new ArrayList<DPayPurchase>();
		for (DPayGoods g : goods) {
			purchases.add(new DPayPurchase(g));
		}
		return ServerApiFacade.submitPurchases(purchases);
	}

	@Override
	protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
		if (!isErrorDealed) {
			PurchaseResponse response = (PurchaseResponse) result;
			// Success needs both a SUCCESS result and status 1. A SUCCESS result with any other
			// status falls through to the toast branch.
			if (response.getResult() == ResultCode.SUCCESS && response.getStatus() == 1) {
				DPayUser user = session.getUser();
				// The session user's totals are updated from the response before the success
				// screen opens. finish() then takes the cart out of the back stack.
				user.consumeTotal = response.getConsumeTotal();
				user.balance = response.getPresentTotal();
				user.rechargeTotal = response.getRechargeTotal();
				Intent intent = new Intent(DPayActivityShoppingCart.this, DPayActivityPurchaseSuccessed.class);
				startActivity(intent);
				finish();
			} else if (response.getResult() == ResultCode.GOODS_PURCHASED) {
				Bundle bundle = new Bundle();
				bundle.putString("missed_goods_ids", response.getErrorPid());
				// The dialog is built anew, so it removes the ids of this report.
				removeDialog(1);
				showDialog(1, bundle);
			} else {
				showToast(response.getResult().message);
			}
		}
		// Runs on every outcome, so the button is never left disabled after a request.
		payNowButton.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored. checkout runs again only if the balance now covers the last
		// computed totalPrice, for example after a recharge.
		if (requestCode == 11) {
			if (totalPrice <= DPayManager.getUserBalance()) {
				checkout();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
