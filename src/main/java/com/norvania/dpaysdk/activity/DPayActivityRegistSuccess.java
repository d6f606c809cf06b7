/*
 * Post-registration screen with two exits: one button goes to DPayActivityUserCenter and the other
 * to DPayActivityBindMail. Each button finishes this screen right after starting the next one, so
 * pressing back does not return here.
 */
package com.norvania.dpaysdk.activity;

import android.content.Intent;
import android.view.View;

import com.norvania.dpaysdk.resource.ResourceUtil;

public class DPayActivityRegistSuccess extends DPayActivityBase {

    @Override
    protected String getTitleText() {
        return ResourceUtil.getString("dpay_regist_successed");
    }

    @Override
    protected int getLayoutRes() {
        return ResourceUtil.getLayoutId("dpay_regist_success");
    }

    @Override
    protected void initViews() {
        findViewById(ResourceUtil.getViewId("dpay_btn_back_again")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(DPayActivityRegistSuccess.this, DPayActivityUserCenter.class));
                finish();
            }
        });

        findViewById(ResourceUtil.getViewId("dpay_btn_immediately_bind_mail")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(DPayActivityRegistSuccess.this, DPayActivityBindMail.class));
                finish();
            }
        });
    }
}
