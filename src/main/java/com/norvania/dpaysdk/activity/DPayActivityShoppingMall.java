/*
 * Shows the goods categories, fetched once through an ActivityTask that calls
 * getGoodsCategoryList(1, 0) and keeps the result in categories. Each category row, plus a leading
 * "all goods" row, opens the goods list with that category's id. It also sends a consumption-type
 * string built from three checkboxes at the moment of the click. onAfterInit also runs the shared
 * AppMsgTask. The first message it returns is shown in dialog 11 when its id differs from the last
 * id stored in the session.
 */
package com.norvania.dpaysdk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.dpaysdk.ViewFactory;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.GoodsCategoryListResponse;
import com.norvania.dpaysdk.response.MessageListResponse;
import com.norvania.dpaysdk.entity.DPayGoodsCategory;
import com.norvania.dpaysdk.entity.DPayMessage;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.task.AppMsgTask;
import com.norvania.dpaysdk.ui.Logger;
import com.norvania.dpaysdk.ui.WidthConverter;

import java.util.ArrayList;

/**
 * 商城
 *
 */
public class DPayActivityShoppingMall extends DPayActivityBaseShoppingMall {
	private CheckBox consumptionCheckBox;
	private CheckBox notConsumptionCheckBox;
	private CheckBox subscribeCheckBox;
	private LinearLayout categoryContainer;
	/**
	 * Stays null until a successful category response. onAfterInit uses it to choose between
	 * fetching and redrawing.
	 */
	private ArrayList<DPayGoodsCategory> categories;

	/**
	 * Keeps the category bound to its row. The consumption type is read at click time, so checkbox
	 * changes made after drawing still apply.
	 */
	class CategoryClickListener implements View.OnClickListener {
		DPayGoodsCategory category;

		public CategoryClickListener(DPayGoodsCategory category) {
			this.category = category;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DPayActivityShoppingMall.this, DPayActivityGoodsList.class);
			intent.putExtra("extra_consumption_type", buildConsumptionType());
			intent.putExtra("extra_category_id", category.id);
			startActivity(intent);
		}
	}

	@Override
	protected String getTitleText() {
		return ResourceUtil.getString("dpay_shopping_mall");
	}

	@Override
	protected int getLayoutRes() {
		return ResourceUtil.getLayoutId("dpay_goods_category");
	}

	@Override
	protected Button getDisabledButton() {
		return goodsButton;
	}

	@Override
	protected void initViews() {
		super.initViews();
		consumptionCheckBox = (CheckBox) findViewById(ResourceUtil.getViewId("dpay_consumption_category"));
		notConsumptionCheckBox = (CheckBox) findViewById(ResourceUtil.getViewId("dpay_not_consumption_category"));
		subscribeCheckBox = (CheckBox) findViewById(ResourceUtil.getViewId("dpay_subscribe_category"));
		categoryContainer = (LinearLayout) findViewById(ResourceUtil.getViewId("dpay_ll_goods_category"));
	}

	/**
	 * Clears the container first so a redraw does not duplicate rows. The "all" row comes first
	 * and a divider precedes each category, so 3 categories give 7 children. categories must be
	 * non-null.
	 */
	private void showCategories() {
		int length = categories.size();
		categoryContainer.removeAllViews();
		categoryContainer.addView(createAllCategoryView());
		for (int i = 0; i < length; i++) {
			categoryContainer.addView(ViewFactory.createDividerView(this));
			DPayGoodsCategory category = categories.get(i);
			View view = ViewFactory.createCategoryView(this, category.name);
			categoryContainer.addView(bindCategoryClick(view, category));
		}
	}

	private View createAllCategoryView() {
		// A freshly constructed category, so the id sent is whatever DPayGoodsCategory holds by
		// default.
		DPayGoodsCategory category = new DPayGoodsCategory();
		View view = ViewFactory.createCategoryView(this, ResourceUtil.getString("dpay_all_goods"));
		return bindCategoryClick(view, category);
	}

	/**
	 * Joins the checked types with commas and drops the trailing comma. For example, the first and
	 * third boxes checked give "1,3", and none checked gives "0".
	 */
	private String buildConsumptionType() {
		String consumptionType = "";
		if (consumptionCheckBox.isChecked()) {
			consumptionType = consumptionType + "1,";
		}
		if (notConsumptionCheckBox.isChecked()) {
			consumptionType = consumptionType + "2,";
		}
		if (subscribeCheckBox.isChecked()) {
			consumptionType = consumptionType + "3,";
		}
		if (TextUtils.isEmpty(consumptionType)) {
			// Appends the character 0 to the empty string.
			consumptionType += 0;
		} else {
			consumptionType = consumptionType.substring(0, consumptionType.length() - 1);
		}
		return consumptionType;
	}

	@Override
	protected void onAfterInit() {
		if (categories == null) {
			if (currentTask == null) {
				currentTask = new ActivityTask(this);
				addTask(currentTask);
			}
			currentTask.checkAndRequest();
		} else {
			showCategories();
		}
		// AppMsgTask is a single shared instance, so its listener is pointed at this activity each
		// time before it runs.
		AppMsgTask task = AppMsgTask.getInstance();
		task.setListener(messageListener);
		addTask(task);
		task.execute(AppMsgTask.TAG, false, new Object[]{0, 1});
	}

	private View bindCategoryClick(View view, DPayGoodsCategory category) {
		view.setOnClickListener(new CategoryClickListener(category));
		return view;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog;
		switch (id) {
		case 11:
			String title = bundle.getString("message_title");
			String content = bundle.getString("message_content");
			dialog = showMessageDialog(title, content);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The dialog is shown first, and then its window content is replaced with the app message
	 * layout. An empty title or content leaves the layout's own text in place. The content is
	 * passed through WidthConverter.toHalfWidth.
	 */
	private AlertDialog showMessageDialog(String title, String content) {
		final AlertDialog messageDialog = new AlertDialog.Builder(this).create();
		messageDialog.show();
		Window dialogWindow = messageDialog.getWindow();
		dialogWindow.setContentView(ResourceUtil.getLayoutId("dpay_dialog_app_msg"));
		if (!TextUtils.isEmpty(title)) {
			((TextView) dialogWindow.findViewById(ResourceUtil.getViewId("dpay_msg_title"))).setText(title);
		}
		if (!TextUtils.isEmpty(content)) {
			((TextView) dialogWindow.findViewById(ResourceUtil.getViewId("dpay_msg_content"))).setText(WidthConverter.toHalfWidth(content));
		}
		dialogWindow.findViewById(ResourceUtil.getViewId("dpay_btn_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
			}
		});
		return messageDialog;
	}

	@Override
	protected Object runInBackground(Object params) {
		return ServerApiFacade.getGoodsCategoryList(1, 0);
	}

	@Override
	protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
		if (!isErrorDealed) {
			GoodsCategoryListResponse response = (GoodsCategoryListResponse) result;
			if (response.getResult() == ResultCode.SUCCESS) {
				categories = response.getCategories();
				showCategories();
			} else {
				Logger.logError(response.getResult().message);
				showResToast("dpay_get_category_error");
			}
		}
	}

	/**
	 * Only the first returned message is considered. A failed response is only logged.
	 */
	AppMsgTask.OnAppMsgTaskListener messageListener = new AppMsgTask.OnAppMsgTaskListener() {

		@Override
		public void onAppMsgLoaded(MessageListResponse response) {
			if (response.getResult() == ResultCode.SUCCESS) {
				ArrayList<DPayMessage> messages = response.getMessages();
				if (messages.size() > 0) {
					DPayMessage msg = messages.get(0);
					// only show a message that has not been shown before
					if (msg.id != session.getLastMessageAppId()) {
						session.setLastMessageAppId(msg.id);
						Bundle bundle = new Bundle();
						bundle.putString("message_title", msg.title);
						bundle.putString("message_content", msg.content);
						// The dialog is built anew, so it shows this message.
						removeDialog(11);
						showDialog(11, bundle);
					}
				}
			} else {
				Logger.logError(response.getResult().message);
			}
		}
	};
}
