package com.norvania.dpaysdk.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Random;

/**
 * Random strings, request sequence numbers and device ids.
 */
public class SdkUtils {

    private static final String LETTERS_AND_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new Random();
    private static short seqNo;

    /**
     * n random letters and digits
     */
    public static String randomString(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(LETTERS_AND_DIGITS.charAt(random.nextInt(LETTERS_AND_DIGITS.length())));
        }
        return sb.toString();
    }

    /**
     * n random digits
     */
    public static String randomNumber(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Each request gets the next number; it wraps around past Short.MAX_VALUE.
     */
    public static synchronized short generateSeqNo() {
        return ++seqNo;
    }

    /**
     * Sent as the IMEI. The telephony ids need a permission the app does not ask for, so this is
     * the Android id, or 15 zeros when the device has none.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? "000000000000000" : androidId;
    }

    /**
     * Sent as the IMSI. Without telephony this is the hardware name of the device.
     */
    public static String getHardwareId(Context context) {
        return Build.HARDWARE;
    }
}
