/*
 * Describes an app and its currency settings, built either from explicit values or by parsing a
 * JSON string, and written back to JSON by toJsonString. The String constructor and toJsonString
 * use the same ten key names, so a key renamed on one side must be renamed on the other or the
 * values stop carrying across. Nothing here changes a field after construction.
 */
package com.norvania.dpaysdk.entity;

import android.text.TextUtils;

import com.norvania.dpaysdk.ui.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DPayAppDetail {
    private int appId;
    private String appName;
    private String versionName;
    private String smallIcon;
    private String bigIcon;
    private String appCopyRight;

    private String currencyName;
    private String currencyUnit;
    private float currencyProportion;
    private int currencyType;

    /**
     * The parameter order puts currencyType before currencyName, currencyUnit and
     * currencyProportion, which differs from the field declaration order, so positional arguments
     * must follow this signature and not the field list.
     */
    public DPayAppDetail(int appId, String appName, String versionName, String smallIcon,
                         String bigIcon, String appCopyRight, int currencyType, String currencyName,
                         String currencyUnit, float currencyProportion) {
        this.appId = appId;
        this.appName = appName;
        this.versionName = versionName;
        this.appCopyRight = appCopyRight;
        this.smallIcon = smallIcon;
        this.bigIcon = bigIcon;
        this.currencyType = currencyType;
        this.currencyName = currencyName;
        this.currencyUnit = currencyUnit;
        this.currencyProportion = currencyProportion;
    }

    /**
     * Reads each key through JsonUtils, passing 0 or an empty string as the default argument. For
     * null or empty content, parsing is skipped and every String stays null and every number 0.
     * Malformed JSON makes new JSONObject throw before any field is assigned, so after the printed
     * stack trace the object has those same null and 0 values.
     */
    public DPayAppDetail(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObj = new JSONObject(content);

                appId = JsonUtils.optInt(jsonObj, "appId", 0);
                appName = JsonUtils.optString(jsonObj, "appName", "");
                versionName = JsonUtils.optString(jsonObj, "versionName", "");
                smallIcon = JsonUtils.optString(jsonObj, "smallIcon", "");
                bigIcon = JsonUtils.optString(jsonObj, "bigIcon", "");
                appCopyRight = JsonUtils.optString(jsonObj, "appCopyRight", "");

                currencyType = JsonUtils.optInt(jsonObj, "currencyType", 0);
                currencyName = JsonUtils.optString(jsonObj, "currencyName", "");
                currencyUnit = JsonUtils.optString(jsonObj, "currencyUnit", "");
                currencyProportion = JsonUtils.optFloat(jsonObj, "currencyProportion", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the fields under the keys the String constructor reads. With isReset true the appId
     * key is left out, so parsing the result finds no appId. A null String field is not written,
     * because JSONObject.put with a null value removes the key. If a put fails, for example when
     * currencyProportion is NaN or infinite, which JSONObject rejects, the method returns an empty
     * string.
     */
    public String toJsonString(boolean isReset) {
        String jsonStr = "";
        JSONObject jsonObj = new JSONObject();
        try {
            if (!isReset) {
                jsonObj.put("appId", appId);
            }
            jsonObj.put("appName", appName);
            jsonObj.put("versionName", versionName);
            jsonObj.put("smallIcon", smallIcon);
            jsonObj.put("bigIcon", bigIcon);
            jsonObj.put("appCopyRight", appCopyRight);

            jsonObj.put("currencyType", currencyType);
            jsonObj.put("currencyName", currencyName);
            jsonObj.put("currencyUnit", currencyUnit);
            jsonObj.put("currencyProportion", currencyProportion);
            jsonStr = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public String getBigIcon() {
        return bigIcon;
    }

    public String getAppCopyRight() {
        return appCopyRight;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCurrencyUnit() {
        return currencyUnit;
    }

    public float getCurrencyProportion() {
        return currencyProportion;
    }
}
