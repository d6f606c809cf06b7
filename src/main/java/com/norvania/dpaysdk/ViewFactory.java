/*
 * Builds the SDK's views in code: recharge-pattern cells, category buttons, one-pixel dividers,
 * purchase rows and a grid of the session's recharge patterns. createPatternGrid reads
 * DPaySession's pattern list, lays it out four per row using createPatternView, and attaches a
 * PatternClickListener to each cell. On click, the listener checks login and the pattern's
 * paymentType. It then either starts the recharge-amount activity for a result or shows a toast
 * resource.
 */
package com.norvania.dpaysdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.dpaysdk.activity.DPayActivityBase;
import com.norvania.dpaysdk.activity.DPayActivityRechargeAmount;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.entity.DPayRechargePattern;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.ui.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ViewFactory {

    /**
     * Layout and view ids are resolved by name through ResourceUtil. The icon loads only for a
     * non-empty URL, and the title is made visible only for a non-empty title; otherwise both keep
     * their layout defaults.
     */
    public static View createPatternView(Context context, String title, String imageUrl) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(ResourceUtil.getLayoutId("dpay_recharge_pattern_item"), null);
        final ImageView patternIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("dpay_recharge_pattern_icon"));
        final TextView patternTitle = (TextView) view.findViewById(ResourceUtil.getViewId("dpay_recharge_pattern_title"));
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(imageUrl, patternIcon);
        }
        if (!TextUtils.isEmpty(title)) {
            patternTitle.setVisibility(View.VISIBLE);
            patternTitle.setText(title);
        }
        return view;
    }

    /**
     * The inflated root must be a Button, since it is cast before the title is set.
     */
    public static View createCategoryView(Context context, String title) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final Button view = (Button) inflater.inflate(ResourceUtil.getLayoutId("dpay_goods_category_item"), null);
        view.setText(title);
        return view;
    }

    /**
     * Height is one pixel and width fills the parent.
     */
    public static View createDividerView(Context context) {
        View view = new View(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(lp);
        view.setBackgroundResource(ResourceUtil.getDrawableId("dpay_divider_line"));
        return view;
    }

    public static View createPurchaseView(Context context, DPayGoods purchase) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(
                ResourceUtil.getLayoutId("dpay_purchase_successed_item"), null);
        final TextView goodsName = (TextView) view
                .findViewById(ResourceUtil.getViewId("dpay_goods_name"));
        final TextView goodsInfo = (TextView) view.findViewById(ResourceUtil.getViewId("dpay_tv_purchase_info"));
        goodsName.setText(purchase.name);
        // The dpay_goods_number resource string supplies the format, filled with the goods count.
        goodsInfo.setText(String.format(ResourceUtil.getString("dpay_goods_number"), purchase.count));
        return view;
    }

    /**
     * Returns null when the session has no patterns, so callers must check before adding the
     * result. The row count rounds up: ten patterns give two full rows plus a third, partial row.
     */
    public static View createPatternGrid(DPayActivityBase activity, float requiredAmount, int rechargeAmount) {
        LinearLayout content = null;
        ArrayList<DPayRechargePattern> patterns = DPaySession.getInstance().getPatterns();
        int length = patterns.size();
        if (length > 0) {
            int group = length / 4;
            if (length % 4 != 0) {
                group += 1;
            }
            // Zero width with weight 1 splits each row into four equal cells, which is why short
            // rows are padded. These two params objects are shared by every cell and row.
            final LinearLayout.LayoutParams patternLP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            final ViewGroup.MarginLayoutParams mwLP = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setLayoutParams(mwLP);
            // Each pass builds one horizontal row covering patterns index through index + 3.
            for (int i = 0; i < group; i++) {
                final LinearLayout ll = new LinearLayout(activity);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                int index = i * 4;
                // dValue is how many cells the row lacks. With six patterns, the second row has
                // index 4 and dValue 4 + 4 - 6 = 2, so two patterns are added and then two empty
                // views.
                int dValue = index + 4 - length;
                if (dValue > 0) {
                    int j = 0;
                    for (; j < 4 - dValue; j++) {
                        DPayRechargePattern pattern = patterns.get(index + j);
                        ll.addView(bindClickListener(activity, createPatternView(activity, pattern.payName, pattern.payImage), index + j, pattern, requiredAmount, rechargeAmount), patternLP);
                    }

                    // fill the rest of the last row with empty placeholders
                    for (j = 0; j < dValue; j++) {
                        ll.addView(new View(activity), patternLP);
                    }
                } else {
                    for (int j = 0; j < 4; j++) {
                        DPayRechargePattern pattern = patterns.get(index + j);
                        ll.addView(bindClickListener(activity, createPatternView(activity, pattern.payName, pattern.payImage), index + j, pattern, requiredAmount, rechargeAmount), patternLP);
                    }
                }
                content.addView(ll, mwLP);
            }
        }
        return content;
    }

    /**
     * index is the position in the session's pattern list and is later sent as an intent extra.
     */
    private static View bindClickListener(DPayActivityBase activity, View view, int index, DPayRechargePattern pattern, float requiredAmount, int rechargeAmount) {
        view.setOnClickListener(new PatternClickListener(activity, index, pattern, requiredAmount, rechargeAmount));
        return view;
    }

    static class PatternClickListener implements View.OnClickListener {
        /**
         * Held weakly so a pending listener does not keep a finished activity in memory; clicks
         * after collection do nothing.
         */
        private WeakReference<DPayActivityBase> activityRef;
        private int index;
        private DPayRechargePattern pattern;
        private float requiredAmount;
        private int rechargeAmount;

        public PatternClickListener(DPayActivityBase activity, int index, DPayRechargePattern pattern, float requiredAmount, int rechargeAmount) {
            this.index = index;
            this.pattern = pattern;
            this.requiredAmount = requiredAmount;
            this.rechargeAmount = rechargeAmount;
            activityRef = new WeakReference<DPayActivityBase>(activity);
        }

        @Override
        public void onClick(View v) {
            final DPayActivityBase activity = activityRef.get();
            if (activity != null) {
                if (DPayManager.isUserLoggedIn()) {
                    // Only paymentType 1 opens the amount screen. Other types show the
                    // "unsupported" toast.
                    if (pattern.paymentType == 1) {
                        Intent intent = new Intent(activity, DPayActivityRechargeAmount.class);
                        intent.putExtra("extra_recharge_pattern_index", index);
                        intent.putExtra("extra_recharge_pattern_id", pattern.paymentId);
                        // requiredAmount and rechargeAmount are passed on unchanged from
                        // createPatternGrid's arguments.
                        intent.putExtra("extra_required_amount", requiredAmount);
                        intent.putExtra("extra_recharge_amount", rechargeAmount);
                        // Request code 11 identifies this launch in the activity's
                        // onActivityResult.
                        activity.startActivityForResult(intent, 11);
                    } else {
                        activity.showResToast("dpay_recharge_unsupport");
                    }
                } else {
                    activity.showResToast("dpay_please_login_text");
                }
            }
        }
    }

}
