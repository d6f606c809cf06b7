/*
 * Shows one goods item and lets the user pick a quantity, add it to the cart or buy it. The goods
 * first comes from the launching intent and is drawn at once; onAfterInit then fetches that id
 * from the server and, on success, replaces goods with the server copy and redraws it in
 * refreshGoodsView. Quantity lives in goods.count, kept in step by the number field's watcher and
 * the plus and minus buttons. Buying needs a logged-in user: otherwise a dialog offers login, and
 * the purchase resumes in onActivityResult once login succeeds.
 */
package com.norvania.dpaysdk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvania.dpaysdk.DPayConfig;
import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.GoodsCache;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.GoodsListResponse;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.ui.ImageLoader;
import com.norvania.dpaysdk.ui.WidthConverter;

import java.util.ArrayList;

public class DPayActivityGoodsDetail extends DPayActivityBaseShoppingMall {
	private DPayGoods goods;
	private ImageView imageView;
	private EditText numberEdit;
	private TextView descriptionView;
	private TextView costPriceView;
	private TextView discountPriceView;
	private TextView subtitleView;
	private ImageButton enlargeButton;
	private ImageButton narrowButton;
	private Button buyNowButton;
	private Button addToCartButton;

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (getIntent().hasExtra("extra_goods")) {
			goods = (DPayGoods) getIntent().getExtras().get("extra_goods");
		}
		// Covers both a missing extra and an extra whose value is null; the screen then closes
		// with an error toast.
		if (goods == null) {
			showResToast("dpay_transport_data_error");
			finish();
		}
	}

	@Override
	protected String getTitleText() {
		return ResourceUtil.getString("dpay_shopping_mall");
	}

	@Override
	protected int getLayoutRes() {
		return ResourceUtil.getLayoutId("dpay_goods_detail");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before goods is read when the activity is already finishing, as initData makes
		// it do when no goods arrived.
		if (isFinishing()) {
			return;
		}
		// Draws the intent's copy right away, so the screen is not empty while the server request
		// runs.
		updatePriceViews();
		if (!TextUtils.isEmpty(goods.image)) {
			ImageLoader.loadImage(goods.image, imageView);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		subtitleView = (TextView) findViewById(ResourceUtil.getViewId("dpay_subtitle"));
		descriptionView = (TextView) findViewById(ResourceUtil.getViewId("dpay_goods_description"));
		imageView = (ImageView) findViewById(ResourceUtil.getViewId("dpay_goods_image"));
		narrowButton = (ImageButton) findViewById(ResourceUtil.getViewId("dpay_narrow"));
		enlargeButton = (ImageButton) findViewById(ResourceUtil.getViewId("dpay_enlarge"));
		buyNowButton = (Button) findViewById(ResourceUtil.getViewId("dpay_buy_now"));
		addToCartButton = (Button) findViewById(ResourceUtil.getViewId("dpay_add_to_cart"));
		numberEdit = (EditText) findViewById(ResourceUtil.getViewId("dpay_goods_number"));
		numberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty or non-positive input falls back to 1 and rewrites the field. That setText
				// runs this watcher again with "1", which takes the positive branch and returns,
				// so the rewrite happens only once. Example: "0" becomes 1 and the field shows
				// "1"; "5" sets goods.count to 5 with no rewrite.
				int number = 1;
				String numberStr = numberEdit.getText().toString();
				if (!TextUtils.isEmpty(numberStr)) {
					number = Integer.parseInt(numberStr);
					if (number <= 0) {
						number = 1;
					}else{
						if(number!=goods.count){
							goods.count = number;
						}
						return;
					}
				}
				goods.count = number;
				numberEdit.setText(number + "");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		costPriceView = (TextView) findViewById(ResourceUtil.getViewId("dpay_cost_price"));
		discountPriceView = (TextView) findViewById(ResourceUtil.getViewId("dpay_discount_price"));

		narrowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Minus never goes below 1: at 1 the field is left alone and count stays 1.
				int currentNum = Integer.valueOf(numberEdit.getText().toString().trim());
				if (currentNum > 1) {
					currentNum -= 1;
					numberEdit.setText(currentNum + "");
				}
				goods.count = currentNum;
			}
		});

		enlargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int currentNum = Integer.valueOf(numberEdit.getText().toString().trim());
				// Plus is refused when the field already shows 999999, keeping the value at that
				// cap.
				if(currentNum==999999){
					showToast(ResourceUtil.getString("dpay_max_number"),Toast.LENGTH_SHORT);
					return;
				}
				currentNum = currentNum + 1;
				numberEdit.setText(currentNum + "");
				goods.count = currentNum;
			}
		});

		buyNowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login the user is asked first; dialog id 1 is built in onCreateDialog.
				if (DPayManager.isUserLoggedIn()) {
					startPurchase();
				} else {
					showDialog(1);
				}
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case 1:
			// The positive button is labelled cancel and only closes the dialog; the negative
			// button is labelled confirm and opens the login screen with request code 12, which
			// onActivityResult handles.
			dialog = new AlertDialog.Builder(this).setMessage(ResourceUtil.getString("dpay_goods_detail_login"))
					.setPositiveButton(ResourceUtil.getString("dpay_cancel"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(1);
						}
					}).setNegativeButton(ResourceUtil.getString("dpay_confirm"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent(DPayActivityGoodsDetail.this,DPayActivityLogin.class);
							intent.setAction("com.norvania.dpaysdk.LoginActivity.third_party");
							startActivityForResult(intent, 12);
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
	protected void onAfterInit() {
		// On the first call this starts the detail request. On later calls, such as after a
		// configuration change, the goods already held is redrawn without a new request.
		if (null == currentTask) {
			currentTask = new ActivityTask(this);
			addTask(currentTask);
			currentTask.checkAndRequest();
		} else {
			refreshGoodsView();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The views are rebuilt and rebound before onAfterInit, because refreshGoodsView writes into
		// the new view instances.
		initContentView();
		initViews();
		onAfterInit();
		updateCartCount();
		super.onConfigurationChanged(newConfig);
	}

	private void refreshGoodsView() {
		// Goods of any type other than NOT_CONSUMPTION get the quantity controls and can be added
		// repeatedly. NOT_CONSUMPTION goods may be in the user's cart only once, so a second add
		// shows a toast instead.
		if (goods.type != DPayConfig.ConsumptionType.NOT_CONSUMPTION) {
			numberEdit.setVisibility(View.VISIBLE);
			narrowButton.setVisibility(View.VISIBLE);
			enlargeButton.setVisibility(View.VISIBLE);
			addToCartButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GoodsCache.getInstance().addGoods(DPayManager.getUserId(), goods);
					updateCartCount();
					showResToast("dpay_add_shopping_cart_success");
				}
			});

		} else {
			addToCartButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GoodsCache cart = GoodsCache.getInstance();
					int userId = DPayManager.getUserId();
					if (!cart.containsGoods(userId, goods)) {
						cart.addGoods(userId, goods);
						updateCartCount();
						showResToast("dpay_add_shopping_cart_success");
					} else {
						showResToast("dpay_has_exist_good");
					}
				}
			});
		}
		titleView.setText(DPayConfig.ConsumptionType.getConsumptionText(goods.type));
		descriptionView.setText(Html.fromHtml(String.format(ResourceUtil.getString("dpay_goods_detail_description"),
				WidthConverter.toHalfWidth(goods.description))));
		// updatePriceViews resets goods.count to 1, so the line below always shows 1 after a
		// redraw.
		updatePriceViews();
		if (!TextUtils.isEmpty(goods.image)) {
			ImageLoader.loadImage(goods.image, imageView);
		}
		numberEdit.setText(goods.count + "");
	}

	protected void updatePriceViews() {
		
		// Every redraw starts the quantity again at 1.
		goods.count=1;
		subtitleView.setText(goods.name);
		// With a promotion price the cost price is struck through and the discounted price is
		// shown beside it; the cost price text is set in either case.
		if (goods.hasPromotionPrice()) {
			costPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			discountPriceView.setVisibility(View.VISIBLE);
			discountPriceView.setText(
					Html.fromHtml(String.format(ResourceUtil.getString("dpay_discount_price"), goods.promotionPrice, DPayManager
							.getAppDetail().getCurrencyName())));
		}

		costPriceView.setText(String.format(ResourceUtil.getString("dpay_cost_price"), goods.price, DPayManager.getAppDetail()
				.getCurrencyName()));
	}

	@Override
	protected Object runInBackground(Object params) {
		// The detail API takes a list of ids; only this goods's id is sent, and onTaskResult uses
		// the first item returned.
		ArrayList<Integer> goodsIds = new ArrayList<Integer>();
		goodsIds.add(goods.id);
		return ServerApiFacade.getGoodsDetail(goodsIds);
	}

	@Override
	protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
		if (!isErrorDealed) {
			GoodsListResponse response = (GoodsListResponse) result;
			if (response.getResult() == ResultCode.SUCCESS) {
				ArrayList<DPayGoods> goodsList = response.getGoods();
				// An empty list keeps the goods passed in the intent on screen.
				if (goodsList.size() > 0) {
					goods = goodsList.get(0);
					refreshGoodsView();
				}
			} else {
				showToast(response.getResult().message);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		switch(requestCode){
		case 12:
			// Login result 12 resumes the purchase only if the user is now logged in, whatever
			// resultCode the login screen returned.
			if (DPayManager.isUserLoggedIn()) {
				startPurchase();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	private void startPurchase() {
		Intent intent = new Intent(DPayActivityGoodsDetail.this, DPayActivityPurchaseConfirm.class);
		intent.putExtra("extra_goods", goods);
		startActivity(intent);
	}

}
