/*
 * Request code 1 sends the session's public key, encrypted key and encrypted IV as plain JSON. The
 * app key and device details are encrypted separately into a Base64 data field.
 */
package com.norvania.dpaysdk.request;

import android.util.Base64;

import com.norvania.dpaysdk.crypto.CipherUtils;
import com.norvania.dpaysdk.ui.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitRequest extends BaseRequest {

    public SdkInitRequest() {
        requestCode = 1;
    }

    /**
     * Empty, so the outer body carries no device fields; they travel inside data instead.
     */
    @Override
    protected JSONObject buildCommonParams() {
        return new JSONObject();
    }

    @Override
    protected String appendParams(JSONObject postData) {
        try {
            postData.put("publickey", appConfig.getPublicKey());
            postData.put("sign", appConfig.getEncryptedKey());
            postData.put("interference", appConfig.getEncryptedIv());
            // Calls super explicitly to get the full common fields, not this class's empty
            // override. If encryption fails, the error is logged and the body goes out without
            // data.
            JSONObject parameterData = super.buildCommonParams();
            parameterData.put("app_key", appConfig.getAppKey());
            parameterData.put("imsi", deviceInfo.getHardwareId());
            parameterData.put("country", deviceInfo.getCountry());
            parameterData.put("language", deviceInfo.getLanguage());
            String encodedParamData = new String(Base64.encode(CipherUtils.encrypt(parameterData.toString().getBytes()), Base64.NO_WRAP));
            postData.put("data", encodedParamData);
        } catch (JSONException e) {
            Logger.logWithTag(TAG, e.toString());
        } catch (Exception e) {
            Logger.logWithTag(TAG, e.toString());
        }
        return super.appendParams(postData);
    }

    /**
     * With type 0, encodeRequest only Base64-encodes the outer JSON.
     */
    @Override
    protected byte getEncryptType() {
        return 0;
    }
}
