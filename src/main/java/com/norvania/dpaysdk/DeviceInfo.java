/*
 * Caches device identifiers and the default locale's country and language. They are captured once,
 * by the private constructor on the first getInstance call, which needs DPayManager's application
 * context. Later locale changes are not reflected in the cached values.
 */
package com.norvania.dpaysdk;

import android.content.Context;

import com.norvania.dpaysdk.api.SdkUtils;
import com.norvania.dpaysdk.ui.AppInfoUtils;

import java.util.Locale;

public final class DeviceInfo {

    private static DeviceInfo instance;

    private String deviceId;
    private String hardwareId;
    private String country;
    private String language;

    public synchronized static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    private DeviceInfo() {
        loadDeviceInfo();
    }

    private void loadDeviceInfo() {
        final Context context = DPayManager.getApplicationContext();
        deviceId = SdkUtils.getDeviceId(context);
        hardwareId = SdkUtils.getHardwareId(context);
        country = Locale.getDefault().getCountry();
        language = Locale.getDefault().getLanguage();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Unlike the other getters, this queries the network type on every call instead of caching it.
     */
    public int getNetworkType() {
        return AppInfoUtils.getNetworkType(DPayManager.getApplicationContext());
    }
}
