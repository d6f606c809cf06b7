/*
 * Base for shop screens: a cart button opens the shopping cart, and a badge shows how many goods
 * are cached for the current user, refreshed on every resume.
 */
package com.norvania.dpaysdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.GoodsCache;
import com.norvania.dpaysdk.resource.ResourceUtil;

public abstract class DPayActivityBaseShoppingMall extends DPayActivityBase {

    protected ImageButton cartButton;
    protected Button cartCountButton;

    /**
     * Overrides of initViews need to call this one, since updateCartCount in onResume uses
     * cartCountButton.
     */
    @Override
    protected void initViews() {
        cartButton = (ImageButton) findViewById(ResourceUtil.getViewId("dpay_btn_submit"));
        cartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(DPayActivityBaseShoppingMall.this,
                        DPayActivityShoppingCart.class));
            }
        });

        cartCountButton = (Button) findViewById(ResourceUtil.getViewId("dpay_list_num"));
    }

    protected void updateCartCount() {
        // Shows the count of goods cached under the current user id, so three cached items show
        // "3"; an empty list hides the badge.
        if (GoodsCache.getInstance().getGoods(DPayManager.getUserId()).size() > 0) {
            cartCountButton.setText(String.valueOf(GoodsCache.getInstance().getGoods(DPayManager.getUserId()).size()));
            cartCountButton.setVisibility(View.VISIBLE);
        } else {
            cartCountButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Runs after the base onResume, so the count is refreshed each time the screen returns,
        // including when coming back from the cart.
        super.onResume();
        updateCartCount();
    }
}
