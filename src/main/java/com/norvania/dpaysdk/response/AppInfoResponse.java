package com.norvania.dpaysdk.response;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.entity.AppVersionInfo;
import com.norvania.dpaysdk.ui.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoResponse extends BaseResponse {

    /**
     * Null when the result is not SUCCESS, the decoded body is empty, or the body is not valid
     * JSON.
     */
    private AppVersionInfo info;

    public AppInfoResponse(RawResponse netResponse) {
        super(netResponse);
    }

    @Override
    void parseData(String data) {
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject json = new JSONObject(data);
                String version = JsonUtils.optString(json, "version", "");
                String copyRight = JsonUtils.optString(json, "copyright", "");
                info = new AppVersionInfo(version, copyRight);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public AppVersionInfo getInfo() {
        return info;
    }
}
