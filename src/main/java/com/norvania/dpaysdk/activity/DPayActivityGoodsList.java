/*
 * Shows one category of goods as a pull-to-refresh grid that loads 20 items per page, with a
 * header that greets the user and shows their balance. onAfterInit makes the first request; each
 * pull requests the next page through the same task, and onTaskResult appends the results and
 * moves pageIndex on only when a page came back non-empty. The header is redrawn on every resume,
 * with a balance refresh for logged-in users, and a tap on an item opens its detail screen.
 */
package com.norvania.dpaysdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.adapter.GoodsListAdapter;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.GoodsSummaryListResponse;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.listener.DPayGetAccountDetailListener;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.task.AccountDetailTask;
import com.norvania.dpaysdk.ui.pulltorefresh.PullToRefreshBase;
import com.norvania.dpaysdk.ui.pulltorefresh.PullToRefreshGridView;
import com.norvania.dpaysdk.ui.Logger;

import java.util.ArrayList;

public class DPayActivityGoodsList extends DPayActivityBaseShoppingMall{
	private String consumptionType;
	private int categoryId;
	/**
	 * Next page to request; starts at 1 and is advanced in onTaskResult.
	 */
	private int pageIndex = 1;

	private GoodsListAdapter goodsAdapter;
	private ArrayList<DPayGoods> goodsList;
	private PullToRefreshGridView gridRefresher;
	private GridView gridView;
	private int firstVisiblePosition;
	private TextView helloView;
	private TextView balanceView;

	@Override
	protected void initData(Bundle savedInstanceState) {
		// -1 marks a missing category id; together with an empty consumption type it closes the
		// screen.
		categoryId = getIntent().getExtras().getInt("extra_category_id", -1);
		consumptionType = getIntent().getExtras().getString("extra_consumption_type");
		if (categoryId == -1 || TextUtils.isEmpty(consumptionType)) {
			showResToast("dpay_transport_data_error");
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a login made on the login screen shows in the header once the
		// user returns here.
		loadBalance();
		refreshHeader();
	}

	private AccountDetailTask balanceLoader;

	private void loadBalance() {
		if (DPayManager.isUserLoggedIn()) {
			if (balanceLoader == null) {
				// One task is created and reused for each later resume.
				balanceLoader = new AccountDetailTask(balanceListener);
			}
			balanceLoader.executeUnnamed();
		}
	}
	
	private void refreshHeader() {
		if (DPayManager.isUserLoggedIn()) {
			setHeader(String.format(ResourceUtil.getString("dpay_tv_hello"), DPayManager.getUserName()),
					String.format(ResourceUtil.getString("dpay_tv_user_balance"), DPayManager.getUserBalance(), DPayManager
							.getAppDetail().getCurrencyName()),
					null);
		} else {
			// Not logged in: the balance line becomes a login link. Logged in: the listener is
			// null, so a tap does nothing.
			setHeader(ResourceUtil.getString("dpay_tv_welcome"), ResourceUtil.getString("dpay_tv_login"),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(DPayActivityGoodsList.this,DPayActivityLogin.class);
							intent.setAction("com.norvania.dpaysdk.LoginActivity.third_party");
							startActivity(intent);
						}
					});
		}
	}

	private void setHeader(String helloStr, String balanceStr, View.OnClickListener listener) {
		helloView.setText(helloStr);
		balanceView.setText(Html.fromHtml(balanceStr));
		balanceView.setOnClickListener(listener);
	}
	
	private DPayGetAccountDetailListener balanceListener = new DPayGetAccountDetailListener() {

		@Override
		public void onGetUserBalance(DPayResultCode code, float balance, float totalConsume, float totalRecharge) {
			if (isFinishing() || code != DPayResultCode.SUCCESS) {
				return;
			}
			// The balance text is read back from DPayManager, not from the callback's arguments.
			setHeader(String.format(ResourceUtil.getString("dpay_tv_hello"), DPayManager.getUserName()),
					String.format(ResourceUtil.getString("dpay_tv_user_balance"), DPayManager.getUserBalance(), DPayManager
							.getAppDetail().getCurrencyName()),
					null);
		}

	};

	@Override
	protected String getTitleText() {
		return ResourceUtil.getString("dpay_shopping_mall");
	}

	@Override
	protected int getLayoutRes() {
		return ResourceUtil.getLayoutId("dpay_goods_list");
	}

	@Override
	protected void initViews() {
		super.initViews();
		helloView = (TextView) findViewById(ResourceUtil.getViewId("dpay_hello"));
		balanceView = (TextView) findViewById(ResourceUtil.getViewId("dpay_tv_balance"));
		gridRefresher = (PullToRefreshGridView) findViewById(ResourceUtil.getViewId("dpay_gridview"));
		gridView = gridRefresher.getRefreshableView();
		// One column in portrait, two otherwise; onConfigurationChanged applies the same rule on
		// rotation.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			gridView.setNumColumns(1);
		} else {
			gridView.setNumColumns(2);
		}
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Kept so onConfigurationChanged can scroll back to the same item after the column
				// count changes.
				firstVisiblePosition = firstVisibleItem;
			}
		});
		// onTaskResult appends each page to this list and then notifies goodsAdapter.
		goodsList = new ArrayList<DPayGoods>();
		goodsAdapter = new GoodsListAdapter(this, goodsList);
		gridRefresher.getRefreshableView().setAdapter(goodsAdapter);
		gridRefresher.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Requests the next page and appends it rather than reloading. This relies on
				// onAfterInit having created currentTask.
				currentTask.checkAndRequest();
			}
		});

		gridRefresher.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DPayGoods goods = goodsAdapter.getGoods(position);
				Intent intent = new Intent(DPayActivityGoodsList.this, DPayActivityGoodsDetail.class);
				intent.putExtra("extra_goods", goods);
				startActivity(intent);
			}

		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			gridView.setNumColumns(1);
		} else {
			gridView.setNumColumns(2);
		}
		// Restores the scroll position recorded in onScroll.
		gridView.setSelection(firstVisiblePosition);
	}

	@Override
	protected void onAfterInit() {
		if (currentTask == null) {
			currentTask = new ActivityTask(this);
			addTask(currentTask);
			currentTask.checkAndRequest();
		}
	}

	@Override
	protected Object runInBackground(Object params) {
		// Example: the first call asks for page 1 of 20 items; if it returns items, the next pull
		// asks for page 2.
		return ServerApiFacade.getGoodsList(consumptionType, categoryId, pageIndex, 20);
	}

	@Override
	protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
		if (!isErrorDealed) {
			GoodsSummaryListResponse response = (GoodsSummaryListResponse) result;
			if (response.getResult() == ResultCode.SUCCESS) {
				ArrayList<DPayGoods> items = response.getGoods();
				// An empty page leaves pageIndex unchanged, so a later pull asks for the same page
				// again.
				if (items.size() > 0) {
					pageIndex++;
					goodsList.addAll(response.getGoods());
					goodsAdapter.notifyDataSetChanged();
				} else {
					showResToast("dpay_goods_list_not_more");
				}
			} else {
				Logger.logError(response.getResult().message);
				showResToast("dpay_goods_list_error");
			}
		}
		// Runs for success, failure and errors alike, so the pull indicator always stops.
		if (gridRefresher != null) {
			gridRefresher.onRefreshComplete();
		}
	}
}
