/*
 * Lets the user pick one of eight fixed amounts or type a whole number for a payment pattern taken
 * from the session, or, when the launching intent fixes an amount, only confirm it.
 * selectedAmount, amount and presetAmount are shared by the checkbox listener, the text watcher
 * and validateAmount, which decides what amount is sent. Confirm disables the button and runs the
 * activity task; runInBackground creates the recharge on the server, and onTaskResult opens
 * DPayActivityRecharge with the returned token as its URL. That screen's RESULT_OK closes this one
 * and passes its data on to the caller, while a shared CurrencyTask refreshes the currency texts
 * once loaded.
 */
package com.norvania.dpaysdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.DPayRechargeGenerator;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.api.ServerApi;
import com.norvania.dpaysdk.response.RechargeTokenResponse;
import com.norvania.dpaysdk.entity.DPayRechargePattern;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.task.CurrencyTask;

import java.util.ArrayList;

/** 此界面接受用户输入或者选择充值金额 */
public class DPayActivityRechargeAmount extends DPayActivityBaseForm {

    /**
     * Matched in initData from the session's pattern list; its payName becomes the title and its
     * paymentId goes to createRecharge.
     */
    private DPayRechargePattern selectedPattern;// 被选中的充值模式
    private TextView totalAmountView, amountTitleView;
    private Button confirmButton;
    private CheckBox checkBoxTen;
    private CheckBox checkBoxThirty;
    private CheckBox checkBoxFifty;
    private CheckBox checkBoxOneHundred;
    private CheckBox checkBoxThreeHundred;
    private CheckBox checkBoxFiveHundred;
    private CheckBox checkBoxOneThousand;
    private CheckBox checkBoxTwoThousand;
    /**
     * Maps each checkbox's label, parsed as an int, to the box, so a box labelled 30 is stored
     * under key 30; built only when no amount is preset and null otherwise.
     */
    private SparseArray<CheckBox> amountCheckBoxes;
    private EditText customAmountInput;
    /**
     * The float extra is the shortfall in the app currency; this is its ceiling in yuan, e.g. 110 at
     * a proportion of 10 becomes 11. When positive, it pre-fills the custom amount while no amount
     * is chosen.
     */
    private int requiredAmount;
    /**
     * Shared instance from CurrencyTask.getInstance; its listener redraws the amount texts once
     * the currency data has loaded.
     */
    private CurrencyTask loadingTask;

    @Override
    protected void onAfterInit() {
        // The null check stops the listener from being added again when onConfigurationChanged
        // calls this method, while execute below still runs on every call.
        if (loadingTask == null) {
            loadingTask = CurrencyTask.getInstance();
            loadingTask.addListener(new CurrencyTask.CurrencyListener() {

                @Override
                public void onCurrencyLoaded() {
                    refreshAmountTips();
                }
            });
            addTask(loadingTask);
        }
        loadingTask.execute(CurrencyTask.TAG, false, new Object[] {});
    }

    /**
     * Without a preset amount it fills the title with the currency name and unit and redraws the
     * total; with one it fills the tip with presetAmount, the currency name and presetAmount times
     * the proportion, e.g. 5 at a proportion of 10 shows 5 and 50.
     */
    private void refreshAmountTips() {
        if (presetAmount <= 0) {
            amountTitleView
                    .setText(String.format(ResourceUtil.getString("dpay_choose_amount"),
                            DPayManager.getAppDetail().getCurrencyName(), DPayManager.getAppDetail().getCurrencyUnit()));
            showTotalAmount(amount);
        } else {
            TextView amountTipView = (TextView) findViewById(ResourceUtil.getViewId("dpay_total_amount_tips"));
            amountTipView.setText(Html.fromHtml(String.format(ResourceUtil.getString("dpay_total_amount_tips"),
                    presetAmount, DPayManager.getAppDetail().getCurrencyName(),
                    presetAmount * DPayManager.getAppDetail().getCurrencyProportion())));

        }
    }

    /**
     * Returns false with a toast when no usable amount exists, and otherwise leaves the amount to
     * send in amount; a checked box keeps the value the checkbox listener stored, while with no
     * box checked the input is parsed, so abc becomes 0 and -5 stays -5, and both fail the check
     * below.
     */
    protected boolean validateAmount() {
        if (presetAmount <= 0) {// 需要用户输入
            String customAmount = customAmountInput.getText().toString().trim();//读取输入框里的钱
            if (selectedAmount < 0 && TextUtils.isEmpty(customAmount)) {
                showResToast("dpay_choose_amount_or_write");//没有选择。并且也没有输入
                return false;
            }
            if (selectedAmount < 0) {//没有选择固定金额，使用输入的金额
                try {
                    amount = Integer.parseInt(customAmount);
                } catch (NumberFormatException e) {
                    amount = 0;
                }
            }
            // Catches zero, negative and unparsable input alike.
            if (amount <= 0) {
                showResToast("dpay_choose_amount_or_write");//同上，没有选择，也没有输入
                return false;
            }
        } else {//外部已经指定amount
            // A positive preset needs no input and is always accepted.
            amount = presetAmount;//把外面传进来的金额赋值给amount
        }
        return true;
    }

    /** 当前用户选择的金额 */
    private int selectedAmount = -1;
    /** 本次要充值的金额 */
    private int amount = 0;
    /** 外部指定的固定的充值额度 */
    private int presetAmount = -1;

    /**
     * The pattern is looked up first by the passed index, and that entry is accepted only if its
     * paymentId matches; otherwise the whole list is scanned. An index beyond the list skips the
     * scan, leaves no pattern, and closes the screen.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent it = getIntent();
        // Both the id and the index must be present; without either no pattern is matched and the
        // screen closes below.
        if (it.hasExtra("extra_recharge_pattern_id") && it.hasExtra("extra_recharge_pattern_index")) {//判断外部有没有传进来数据
            int index = it.getExtras().getInt("extra_recharge_pattern_index");//与外部约定传进来的数据是一个int
            int patternId = it.getExtras().getInt("extra_recharge_pattern_id");//和上面一个性质的
            if (it.hasExtra("extra_recharge_amount")) {//再判断有没有金额的数据
                // Read only together with a pattern; without it presetAmount stays -1.
                presetAmount = it.getExtras().getInt("extra_recharge_amount");
            }
            ArrayList<DPayRechargePattern> list = session.getPatterns();
            if (list.size() > index) {//当外部指定位置时直接获取
                selectedPattern = list.get(index);
                if (selectedPattern.paymentId != patternId) {//判断获取itiem是否正确。不正确则全部遍历
                    selectedPattern = null;
                    for (DPayRechargePattern pattern : list) {
                        if (pattern.paymentId == patternId) {
                            selectedPattern = pattern;
                            break;
                        }
                    }
                }
            }
        }
        float shortfall = it.getFloatExtra("extra_required_amount", 0f);//指定需要至少多少钱的参数
        // Without the extra the shortfall is 0 and so is requiredAmount, so nothing is pre-filled;
        // 105 at a proportion of 10 gives 10.5, which is raised to 11.
        requiredAmount = (int) Math.ceil(shortfall / DPayManager.getAppDetail().getCurrencyProportion());
        // No pattern means no paymentId for createRecharge, so the screen closes.
        if (selectedPattern == null) {
            finish();
        }
    }

    @Override
    protected String getTitleText() {
        // Empty when initData matched no pattern.
        return selectedPattern != null ? selectedPattern.payName : "";
    }

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutId("dpay_recharge_amount");
    }

    /**
     * Unchecking fires the shared listener for the old box, which sees its own number, sets
     * selectedAmount to -1 and falls back to the typed amount; the calling listener then
     * overwrites both with the new number.
     */
    private void clearSelectedCheckBox() {
        if (selectedAmount != -1) {
            amountCheckBoxes.get(selectedAmount).setChecked(false);
        }
    }

    /**
     * The string resource receives amount times the proportion, the reciprocal of the proportion
     * and the currency name, e.g. amount 30 at a proportion of 10 gives 300.
     */
    private void showTotalAmount(int amount) {
        totalAmountView.setText(Html.fromHtml(String.format(ResourceUtil.getString("dpay_total_amount"),
                amount * DPayManager.getAppDetail().getCurrencyProportion(),
                1 / DPayManager.getAppDetail().getCurrencyProportion(), DPayManager.getAppDetail().getCurrencyName())));
    }

    @Override
    protected void initViews() {
        if (presetAmount <= 0) {// 没有指定金额时用户可以选择或自定义输入
            // The map must exist before findViews fills it, and findViews must run before
            // bindListeners wires the views it found.
            amountCheckBoxes = new SparseArray<CheckBox>();
            findViews();
            bindListeners();

            if (requiredAmount > 0 && amount <= 0) {
                // setText fires the TextWatcher, which parses the text into amount, so
                // requiredAmount 11 at a proportion of 10 leaves amount 11 and a total of 110.
                customAmountInput.setText(String.valueOf(requiredAmount));
            }

            // After a layout rebuild the new boxes start unchecked; checking the remembered one
            // fires the listener with selectedAmount already equal to its label, which keeps
            // amount at that label.
            if (selectedAmount != -1) {
                amountCheckBoxes.get(selectedAmount).setChecked(true);
                showTotalAmount(amount);
            } else if (amount > 0) {
                // Restores a typed amount, again through the TextWatcher.
                customAmountInput.setText(amount + "");
            } else {
                showTotalAmount(amount);
            }
            refreshAmountTips();
        } else {// 已经有了初始值
            // With a preset amount only the tip and the confirm button are shown; the checkboxes,
            // input and their listeners are never set up.
            findViewById(ResourceUtil.getViewId("dpay_recharge_amount_choose_content")).setVisibility(View.GONE);
            findViewById(ResourceUtil.getViewId("dpay_recharge_amount_unchoose_content")).setVisibility(View.VISIBLE);
            TextView amountTipView = (TextView) findViewById(ResourceUtil.getViewId("dpay_total_amount_tips"));
            amountTipView.setText(Html.fromHtml(String.format(ResourceUtil.getString("dpay_total_amount_tips"),
                    presetAmount, DPayManager.getAppDetail().getCurrencyName(),
                    presetAmount * DPayManager.getAppDetail().getCurrencyProportion())));
            confirmButton = (Button) findViewById(ResourceUtil.getViewId("dpay_confirm_charge"));
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (validateAmount()) {
                        // Stays disabled until onTaskResult re-enables it, so a second tap cannot
                        // start another request while one is running.
                        confirmButton.setEnabled(false);
                        // The task is created once and reused for later confirmations.
                        if (currentTask == null) {
                            currentTask = new ActivityTask(DPayActivityRechargeAmount.this);
                            addTask(currentTask);
                        }
                        currentTask.checkAndRequest();
                    }
                }
            });
        }
    }

    private void bindListeners() {
        customAmountInput.addTextChangedListener(new TextWatcher() {

            // Any edit unchecks the selected preset, which through the checkbox listener resets
            // selectedAmount to -1. Text starting with "." or not a whole number is rejected and
            // leaves amount unchanged; empty text resets it to 0.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String customAmount = customAmountInput.getText().toString();

                if (selectedAmount != -1) {
                    amountCheckBoxes.get(selectedAmount).setChecked(false);//把选中的item去掉
                }

                if (!TextUtils.isEmpty(customAmount) && !customAmount.startsWith(".") ) {
                    try {
                        int number = Integer.parseInt(customAmount.trim());
                        showTotalAmount(number);
                        amount = number;
                    } catch (NumberFormatException e) {
                        showResToast("dpay_choose_amount_or_write");
                    }
                } else if (customAmount.startsWith(".")) {
                    showResToast("dpay_no_startwith_dot");
                } else {
                    amount = 0;
                    showTotalAmount(amount);
                    showResToast("dpay_is_null_error");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same confirm flow as the preset-amount button: validate, disable, then run the reused
        // task.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (validateAmount()) {
                    confirmButton.setEnabled(false);
                    if (currentTask == null) {
                        currentTask = new ActivityTask(DPayActivityRechargeAmount.this);
                        addTask(currentTask);
                    }
                    currentTask.checkAndRequest();
                }
            }
        });
        // Shared by all eight boxes; the number comes from the label of the box that changed, so
        // the labels must be plain integers.
        CompoundButton.OnCheckedChangeListener onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int clickNumber = Integer.valueOf(buttonView.getText().toString());
                // Checking 50 while 30 is selected: clearSelectedCheckBox unchecks 30, whose
                // nested call resets the state, then selectedAmount and amount both become 50.
                if (selectedAmount != clickNumber) {// 点击了另一个金额
                    clearSelectedCheckBox();// 将设置清理掉
                    selectedAmount = clickNumber;
                    amount = clickNumber;
                } else {// 这里是用户再次点击选中的项目，表明用户要取消
                    // A checked box with the same number occurs when initViews re-checks the
                    // restored box after a rebuild.
                    if (buttonView.isChecked()) {// 当前这个checkbox被选中(因为点的就是当前的，而selected和点的是一个，因此表明本次点击只是刷新。)
                        amount = clickNumber;
                    } else {
                        // The user unchecked the selected box, so the typed amount applies again,
                        // or 0 when the input is empty or starts with a dot.
                        selectedAmount = -1;
                        String customAmount = customAmountInput.getText().toString();//这里面是用户输入的钱,排除.点开头的
                        if (!TextUtils.isEmpty(customAmount) && !customAmount.startsWith(".")) {
                            amount = Integer.parseInt(customAmount.trim());
                        } else {
                            amount = 0;
                        }
                    }
                }
                // Every branch ends by redrawing the total for the current amount.
                showTotalAmount(amount);
            }
        };

        checkBoxTen.setOnCheckedChangeListener(onCheckChangeListener);
        checkBoxThirty.setOnCheckedChangeListener(onCheckChangeListener);
        checkBoxFifty.setOnCheckedChangeListener(onCheckChangeListener);
        checkBoxOneHundred.setOnCheckedChangeListener(onCheckChangeListener);
        checkBoxThreeHundred.setOnCheckedChangeListener(onCheckChangeListener);
        checkBoxFiveHundred.setOnCheckedChangeListener(onCheckChangeListener);
        checkBoxOneThousand.setOnCheckedChangeListener(onCheckChangeListener);
        checkBoxTwoThousand.setOnCheckedChangeListener(onCheckChangeListener);
    }

    private void findViews() {
        confirmButton = (Button) findViewById(ResourceUtil.getViewId("dpay_confirm_charge"));
        customAmountInput = (EditText) findViewById(ResourceUtil.getViewId("dpay_et_other_amount"));
        checkBoxTen = (CheckBox) findViewById(ResourceUtil.getViewId("dpay_ten"));
        checkBoxThirty = (CheckBox) findViewById(ResourceUtil.getViewId("dpay_thirty"));
        checkBoxFifty = (CheckBox) findViewById(ResourceUtil.getViewId("dpay_fifty"));
        checkBoxOneHundred = (CheckBox) findViewById(ResourceUtil.getViewId("dpay_one_hundred"));
        checkBoxThreeHundred = (CheckBox) findViewById(ResourceUtil.getViewId("dpay_three_hundred"));
        checkBoxFiveHundred = (CheckBox) findViewById(ResourceUtil.getViewId("dpay_five_hundred"));
        checkBoxOneThousand = (CheckBox) findViewById(ResourceUtil.getViewId("dpay_one_thousand"));
        checkBoxTwoThousand = (CheckBox) findViewById(ResourceUtil.getViewId("dpay_two_thousand"));
        // Each label is parsed with Integer.valueOf as it is stored, so a non-numeric label throws
        // here, and two boxes with the same label would share one key.
        amountCheckBoxes.put(Integer.valueOf(checkBoxTen.getText().toString()), checkBoxTen);
        amountCheckBoxes.put(Integer.valueOf(checkBoxThirty.getText().toString()), checkBoxThirty);
        amountCheckBoxes.put(Integer.valueOf(checkBoxFifty.getText().toString()), checkBoxFifty);
        amountCheckBoxes.put(Integer.valueOf(checkBoxOneHundred.getText().toString()), checkBoxOneHundred);
        amountCheckBoxes.put(Integer.valueOf(checkBoxThreeHundred.getText().toString()), checkBoxThreeHundred);
        amountCheckBoxes.put(Integer.valueOf(checkBoxFiveHundred.getText().toString()), checkBoxFiveHundred);
        amountCheckBoxes.put(Integer.valueOf(checkBoxOneThousand.getText().toString()), checkBoxOneThousand);
        amountCheckBoxes.put(Integer.valueOf(checkBoxTwoThousand.getText().toString()), checkBoxTwoThousand);
        totalAmountView = (TextView) findViewById(ResourceUtil.getViewId("dpay_total_amount"));
        amountTitleView = (TextView) findViewById(ResourceUtil.getViewId("dpay_amount_title"));
    }

    /**
     * The layout is inflated again, so views and listeners are rebuilt. selectedAmount and amount
     * survive as fields and are reapplied by initViews; onAfterInit reuses the existing task.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 横竖屏切换时重新初始化界面
        initContentView();
        initViews();
        onAfterInit();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected Object runInBackground(Object params) {
        DPayRechargeGenerator rechargeGenerator = DPayManager.getRechargeGenerator();

        // The generator is optional; without one the user-side id and the extra are sent as null.
        String uRechargeId = null;
        String rechargeExtra = null;
        if (rechargeGenerator != null) {
            uRechargeId = rechargeGenerator.generateRechargeId();
            rechargeExtra = rechargeGenerator.generateRechargeExtra();
        }
        // Sends the amount settled by validateAmount together with the pattern's paymentId.
        return ServerApi.createRecharge(uRechargeId, selectedPattern.paymentId, amount, rechargeExtra);
    }

    @Override
    protected void onTaskResult(Object result, String taskid, boolean isErrorDealed) {
        if (!isErrorDealed) {
            RechargeTokenResponse tokenResponse = (RechargeTokenResponse) result;
            if (tokenResponse.getResult() == ResultCode.SUCCESS) {
                Intent intent = new Intent(this, DPayActivityRecharge.class);
                // The token is passed as the page URL; request code 11 ties the result to
                // onActivityResult.
                intent.putExtra("extra_recharge_url", tokenResponse.getToken());
                intent.putExtra("extra_recharge_id", tokenResponse.getRechargeId());
                intent.putExtra("extra_urecharge_id", tokenResponse.getURechargeId());
                intent.putExtra("extra_recharge_extra", tokenResponse.getExtra());
                startActivityForResult(intent, 11);
            } else {
                showToast(tokenResponse.getResult().message);
            }
        }
        // Re-enabled after every result, including those whose errors were already dealt with, so
        // the user can try again.
        confirmButton.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK closes this screen and forwards the data, so backing out of the payment
        // page leaves the user here. Status 1 also adds amount, converted to the app currency, to
        // the cached balance.
        switch (requestCode) {
        case 11:
            if (resultCode == RESULT_OK) {
                // A missing status reads as 0, which adds nothing to the balance but is still
                // forwarded.
                int payStatus = data.getExtras().getInt("extra_recharge_result", 0);
                if (payStatus != 2 && payStatus == 1) {
                    // E.g. amount 30 at a proportion of 10 adds 300 to the cached user's balance.
                    session.getUser().balance += amount * DPayManager.getAppDetail().getCurrencyProportion();
                }
                // The recharge ids and extra returned by DPayActivityRecharge reach this screen's
                // caller in the same Intent.
                setResult(resultCode, data);
                finish();
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

}
