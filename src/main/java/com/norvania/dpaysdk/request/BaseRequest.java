/*
 * Builds the body of one SDK server request as Base64 bytes. encodeRequest takes the shared app
 * and device fields from buildCommonParams. A subclass adds its own keys in appendParams, which
 * also turns the object into a string. That string is then compressed and/or encrypted as
 * getEncryptType says and Base64 encoded without line breaks. Subclasses set requestCode in their
 * constructors and may override any of the three hooks. The session and device singletons are
 * fetched per instance and shared with subclasses. requestCode, encryptType, seqNo and
 * protocolVersion are public fields and are not written into the encoded body.
 */
package com.norvania.dpaysdk.request;

import android.os.Build;
import android.util.Base64;

import com.norvania.dpaysdk.DPaySession;
import com.norvania.dpaysdk.DeviceInfo;
import com.norvania.dpaysdk.api.SdkUtils;
import com.norvania.dpaysdk.crypto.CipherUtils;
import com.norvania.dpaysdk.crypto.RsaEncryptor;
import com.norvania.dpaysdk.ui.CompressUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    /**
     * Set by each subclass constructor after this class's constructor has run; stays 0 if a
     * subclass never assigns it.
     */
    public short requestCode;
    /**
     * Holds what getEncryptType() returned at construction: 2 by default, 0 for SdkInitRequest.
     */
    public byte encryptType = 0;
    public byte[] keyBuffer = new byte[21];
    /**
     * Drawn from SdkUtils.generateSeqNo() once, when the instance is created.
     */
    public short seqNo;
    public short protocolVersion;
    /**
     * These initializers run before any subclass constructor body, so subclass constructors such
     * as PurchaseOrderRequest's can already use appConfig.
     */
    protected DPaySession appConfig = DPaySession.getInstance();
    protected DeviceInfo deviceInfo = DeviceInfo.getInstance();
    /**
     * Evaluates to "BaseRequest" for every subclass, because it is a static field of this class.
     */
    public static final String TAG = BaseRequest.class.getSimpleName();

    /**
     * getEncryptType() is a virtual call here, so an override runs before the subclass's own
     * fields are assigned and must not depend on them.
     */
    public BaseRequest() {
        encryptType = getEncryptType();
        seqNo = SdkUtils.generateSeqNo();
        protocolVersion = 2;
    }

    /**
     * os is always 1, and model and version come from android.os.Build. If a getter or put throws,
     * the stack trace is printed and the object is returned with only the keys added before the
     * failure.
     */
    protected JSONObject buildCommonParams() {
        JSONObject commonParameter = null;
        try {
            commonParameter = new JSONObject();
            commonParameter.put("appid", appConfig.getAppId());
            commonParameter.put("IMEI", deviceInfo.getDeviceId());
            commonParameter.put("os", 1);
            commonParameter.put("model", Build.MODEL);
            commonParameter.put("version", Build.VERSION.RELEASE);
            commonParameter.put("network", deviceInfo.getNetworkType());
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return commonParameter;
    }

    /**
     * Each call rebuilds the JSON from current session and device values. Encryption failures
     * propagate; JSON errors are swallowed inside the hooks.
     */
    public byte[] encodeRequest() throws Exception {
        JSONObject postData = buildCommonParams();
        String requestData = appendParams(postData);
        byte[] result = encrypt(requestData);
        return Base64.encode(result, Base64.NO_WRAP);
    }

    // 1: compress, 2: encrypt, 3: compress then encrypt, 4: RSA with the configured public key
    private byte[] encrypt(String data) throws Exception {
        // getBytes() uses the platform default charset.
        byte[] result = data.getBytes();
        // The switch reads getEncryptType() again, not the encryptType field. Any value outside 1
        // to 4 sends the raw bytes. A failed compression leaves result as it was; a failed
        // encryption is thrown, so nothing is sent unencrypted.
        switch (getEncryptType()) {
            case 0:
                break;
            case 1:
                try {
                    result = CompressUtils.compress(result);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    result = CipherUtils.encrypt(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                break;
            case 3:
                try {
                    result = CipherUtils.encrypt(CompressUtils.compress(result));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                break;
            case 4:
                try {
					result = RsaEncryptor.encrypt(result, appConfig.getPublicKey(),
							"10001");
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
                break;
        }
        return result;
    }

    /**
     * By default there is no compression and the bytes go through CipherUtils.encrypt; among these
     * subclasses only SdkInitRequest overrides this.
     */
    protected byte getEncryptType() {
        return 2;
    }

    /**
     * To be override in concrete subclass
     *
     * @param postData 基时数据
     * @return jsonobject data
     */
    protected String appendParams(JSONObject postData) {
        // Serializes the whole object, common fields included, as one compact JSON string;
        // overrides put their own keys first and then call this.
        return postData.toString();
    }
}
