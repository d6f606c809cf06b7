/*
 * Sends debug lines under the caller's tag and error lines under the fixed tag.
 */
package com.norvania.dpaysdk.ui;

import android.util.Log;

/**
 * SDK log output through android.util.Log.
 */
public class Logger {

    private static final String TAG = "DPaySDK";

    public static void logWithTag(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
