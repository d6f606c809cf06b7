package com.norvania.dpaysdk.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApiFacade;
import com.norvania.dpaysdk.response.SimpleResponse;
import com.norvania.dpaysdk.resource.ResourceUtil;

/**
 * Feedback form in which both the content and the contact fields are required. Submission goes
 * through a single ActivityTask that is reused across taps.
 */
public class DPayActivityFeedBack extends DPayActivityBaseForm {
	
	private EditText contentEdit;
	private EditText contactEdit;
	private Button submitButton;
	private String contentText;
	private String contactText;

	@Override
	protected String getTitleText() {
		return ResourceUtil.getString("dpay_user_feedback");
	}

	@Override
	protected int getLayoutRes() {
		return ResourceUtil.getLayoutId("dpay_user_feedback");
	}

	@Override
	protected Button getDisabledButton() {
		return feedbackButton;
	}

	@Override
	protected void initViews() {
		submitButton = (Button)findViewById(ResourceUtil.getViewId("dpay_btn_submit"));
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (validateInput()) {
					// Disabled until onTaskResult runs, so repeated taps cannot send a second
					// request while one is in flight.
					submitButton.setEnabled(false);
					// Created on the first submit only. Later submits rerun the same task.
					if (currentTask == null) {
						currentTask = new ActivityTask(DPayActivityFeedBack.this);
						addTask(currentTask);
					}
					currentTask.checkAndRequest();
				}
			}
		});
	}

	/**
	 * Stops at the first empty field after trimming, shaking that field. Only a full pass sets
	 * both contentText and contactText, which runInBackground sends. The edits are looked up here on
	 * first use because initViews does not bind them.
	 */
	protected boolean validateInput() {
		if(contentEdit == null){
			contentEdit = (EditText) findViewById(ResourceUtil.getViewId("dpay_feedback_content"));
			contactEdit = (EditText) findViewById(ResourceUtil.getViewId("dpay_feedback_contact"));
		}
		String validateStr;
		validateStr = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(validateStr)) {
			shakeAndShowError(contentEdit, "dpay_is_null_error");
			return false;
		} else {
			contentText = validateStr;
			// continue to validate next input
		}
		
		validateStr= contactEdit.getText().toString().trim();
		if (TextUtils.isEmpty(validateStr)) {
			shakeAndShowError(contactEdit, "dpay_is_null_error");
			return false;
		} else {
			contactText = validateStr;
		}
		return true;
	}

	@Override
	protected Object runInBackground(Object params) {
		return ServerApiFacade.submitFeedback(DPayManager.getUserId(), contentText, contactText);
	}

	@Override
	protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
		if (!isErrorDealed) {
			SimpleResponse response = (SimpleResponse)result;
			if (response.getResult() == ResultCode.SUCCESS) {
				showResToast("dpay_feed_back_success");
				finish();
			} else {
				showToast(response.getResult().message);
			}
		}
		// Re-enabled on every outcome, including errors already handled, so the user can retry.
		submitButton.setEnabled(true);
	}
}
