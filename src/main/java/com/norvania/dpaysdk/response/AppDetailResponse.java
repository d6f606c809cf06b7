/*
 * Parses an app detail reply into one DPayAppDetail after BaseResponse has decoded the body. The
 * base constructor calls parseData, and getDetail returns what it built.
 */
package com.norvania.dpaysdk.response;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.entity.DPayAppDetail;
import com.norvania.dpaysdk.ui.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailResponse extends BaseResponse {

    /**
     * Stays null when the decoded body is empty, the result is not SUCCESS, or the body is not a
     * valid JSON object; a malformed body only prints a stack trace.
     */
    private DPayAppDetail detail;

    public AppDetailResponse(RawResponse netResponse) {
        super(netResponse);
    }

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject json = new JSONObject(data);
                // Each key is read with the default passed here (0, an empty string or 0f), so a
                // reply that lacks some keys still produces a detail object.
                int appId = JsonUtils.optInt(json, "app_id", 0);
                String appName = JsonUtils.optString(json, "app_name", "");
                String versionName = JsonUtils.optString(json, "version_name", "");
                String smallIcon = JsonUtils.optString(json, "small_icon", "");
                String bigIcon = JsonUtils.optString(json, "big_icon", "");
                String appCopyRight = JsonUtils.optString(json, "app_copyright", "");
                int currencyType = JsonUtils.optInt(json, "currency_type", 0);
                String currencyName = JsonUtils.optString(json, "currency_name", "");
                String currencyUnit = JsonUtils.optString(json, "currency_unit", "");
                float currencyProportion = JsonUtils.optFloat(json, "currency_proportion", 0);
                detail = new DPayAppDetail(appId, appName, versionName, smallIcon, bigIcon, appCopyRight,
                        currencyType, currencyName, currencyUnit, currencyProportion);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public DPayAppDetail getDetail() {
        return detail;
    }


}
