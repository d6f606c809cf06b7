package com.norvania.dpaysdk.ui;

import android.app.Activity;
import android.widget.Toast;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.resource.ResourceUtil;

/**
 * A short notice after login naming the user ("dpay_tv_hello" with the user name). It uses the
 * application context, so it stays up after the login screen finishes.
 */
public class LoginOverlay {

    private final Activity activity;

    public LoginOverlay(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        String text = String.format(ResourceUtil.getString("dpay_tv_hello"), DPayManager.getUserName());
        Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
