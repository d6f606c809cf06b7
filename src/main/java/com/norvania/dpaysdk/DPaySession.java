/*
 * Holds the SDK's process-wide session state. This covers the app id, key and channel from
 * manifest meta-data, values kept in the "payment" shared preferences, the current user, the
 * recharge patterns, and the RSA-wrapped symmetric key and IV. The first getInstance call runs
 * initConfig, which needs DPayManager's application context, loads these values and then calls
 * generateKeys. generateKeys hands the raw key and IV to CipherUtils and keeps their encrypted
 * Base64 forms for the getters. Setters for persisted fields write through with commit, and
 * generateRechargeNo and generatePayNo build order numbers from appId and the current user's id.
 */
package com.norvania.dpaysdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.norvania.dpaysdk.api.SdkUtils;
import com.norvania.dpaysdk.crypto.CipherUtils;
import com.norvania.dpaysdk.crypto.RsaEncryptor;
import com.norvania.dpaysdk.entity.AppVersionInfo;
import com.norvania.dpaysdk.entity.DPayAppDetail;
import com.norvania.dpaysdk.entity.DPayRechargePattern;
import com.norvania.dpaysdk.entity.DPayUser;
import com.norvania.dpaysdk.ui.MetaDataUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class DPaySession {

    private static DPaySession instance;

    // 应用ID
    private String appId;
    // 应用密钥
    private String appKey;
    // 权限令牌
    private String tokenId;
    // 渠道
    private String channel;
    // 最后一条应用消息的ID
    private int lastMessageAppId;
    // 用户名
    private String userName;
    // RSA 公钥的模数
    private String publicKey;
    // RSA 加密之后的对称密钥
    private String encryptedKey;
    // RSA 加密之后的对称向量
    private String encryptedIv;
    // 平台信息
    private AppVersionInfo platformDetail;
    // 当前登录用户信息
    private DPayUser user = new DPayUser();
    // 应用信息
    private DPayAppDetail appDetail;
    // 是否首次加载
    private boolean firstLoad = true;
    // 充值方式列表
    private ArrayList<DPayRechargePattern> patterns;

    private DPaySession() {
        initConfig();
    }

    public synchronized static DPaySession getInstance() {
        if (instance == null) {
            instance = new DPaySession();
        }
        return instance;
    }

    /**
     * Order matters at the end: resetUser gives a fresh DPayUser, and generateKeys runs last
     * because it reads publicKey, which must already be assigned.
     */
    private void initConfig() {
        appId = loadAppId();
        appKey = loadAppKey();
        tokenId = "00000000000000000000000000000000";
        appDetail = loadAppDetail();
        lastMessageAppId = loadLastMessageAppId();
        publicKey = "D2FFD013976967292412A36501AC1911387920116A540BBB3DAB1843C9EFA42B4856E9651A33287C4232286F63E770E744F95C5DDC443EF0344EE6E2E14FBC3B";
        channel = loadChannel();
        platformDetail = new AppVersionInfo("", "");
        userName = loadUserName();

        resetUser();
        generateKeys();
    }

    private String loadAppId() {
        return MetaDataUtils.getMetaData(DPayManager.getApplicationContext(), "dpay_app_id");
    }

    private String loadChannel() {
        return MetaDataUtils.getMetaData(DPayManager.getApplicationContext(), "dpay_channel");
    }

    private String loadAppKey() {
        return MetaDataUtils.getMetaData(DPayManager.getApplicationContext(), "dpay_app_key");
    }

    /**
     * Returns null when nothing is stored or the stored string is empty; the DPayAppDetail built
     * from that value is then discarded.
     */
    private DPayAppDetail loadAppDetail() {
        String appInfo = DPayManager.getApplicationContext()
                .getSharedPreferences("payment", Context.MODE_PRIVATE)
                .getString("app_info", null);
        DPayAppDetail app = new DPayAppDetail(appInfo);
        if (TextUtils.isEmpty(appInfo)) {
            app = null;
        }
        return app;
    }

    private int loadLastMessageAppId() {
        return DPayManager.getApplicationContext()
                .getSharedPreferences("payment", Context.MODE_PRIVATE)
                .getInt("message_app_last_id", 0);
    }

    private String loadUserName() {
        return DPayManager.getApplicationContext()
                .getSharedPreferences("payment", Context.MODE_PRIVATE)
                .getString("user_name", null);
    }

    /**
     * commit writes synchronously and its boolean result is returned, so false means the
     * preference was not saved even though the in-memory name has already changed.
     */
    public boolean saveUserName(String userName) {
        this.userName = userName;
        return DPayManager.getApplicationContext()
                .getSharedPreferences("payment", Context.MODE_PRIVATE)
                .edit().putString("user_name", this.userName)
                .commit();
    }

    public String getUserName() {
        return userName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPlatformDetail(AppVersionInfo platformDetail) {
        this.platformDetail = platformDetail;
    }

    public AppVersionInfo getPlatformDetail() {
        return platformDetail;
    }

    /**
     * Throws when the id is null or empty, so callers must handle the checked Exception; setAppId
     * does no such check.
     */
    public String getAppId() throws Exception {
        if (TextUtils.isEmpty(appId)) {
            throw new Exception("应用的app_id不可为空！");
        }
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() throws Exception {
        if (TextUtils.isEmpty(appKey)) {
            throw new Exception("应用的app_key不可为空！");
        }
        return appKey;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * Persists the detail as JSON only when hasAppDetail holds; otherwise null is written, which
     * the Android editor treats as removing app_info, so loadAppDetail later returns null.
     */
    public void setAppDetail(DPayAppDetail appDetail) {
        this.appDetail = appDetail;
        String appInfo = null;
        if (hasAppDetail()) {
            appInfo = this.appDetail.toJsonString(true);
        }
        DPayManager.getApplicationContext()
                .getSharedPreferences("payment", Context.MODE_PRIVATE)
                .edit().putString("app_info", appInfo)
                .commit();
    }

    public DPayAppDetail getAppDetail() {
        return appDetail;
    }

    /**
     * True only for a non-null detail with a non-empty app name.
     */
    public boolean hasAppDetail() {
        return appDetail == null || TextUtils.isEmpty(appDetail.getAppName()) ? false : true;
    }

    /**
     * Writes through synchronously so the id survives restarts; loadLastMessageAppId reads it back
     * with a default of 0.
     */
    public void setLastMessageAppId(int messageId) {
        lastMessageAppId = messageId;
        DPayManager.getApplicationContext()
                .getSharedPreferences("payment", Context.MODE_PRIVATE)
                .edit().putInt("message_app_last_id", lastMessageAppId)
                .commit();
    }

    public int getLastMessageAppId() {
        return lastMessageAppId;
    }

    /**
     * A null or empty token falls back to the same constant that initConfig assigns.
     */
    public String getTokenId() {
        return TextUtils.isEmpty(tokenId) ? "00000000000000000000000000000000" : tokenId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Does not re-encrypt the key and IV; call generateKeys afterwards so the encrypted values
     * match the new modulus.
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Each call creates a new 24-character key and 8-character IV and installs their raw bytes in
     * CipherUtils. It then replaces the fields with the RSA-encrypted, unwrapped Base64 forms. If
     * encryption throws, the stack trace is printed and the fields keep the plain random strings.
     */
    public synchronized void generateKeys() {
        encryptedKey = SdkUtils.randomString(24);
        encryptedIv = SdkUtils.randomString(8);
        CipherUtils.setKey(encryptedKey.getBytes());
        CipherUtils.setIv(encryptedIv.getBytes());
        try {
            // RSA加密对称密钥和向量
            encryptedKey = new String(Base64.encode(RsaEncryptor.encrypt(encryptedKey.getBytes(), publicKey, "10001"), Base64.NO_WRAP));
            encryptedIv = new String(Base64.encode(RsaEncryptor.encrypt(encryptedIv.getBytes(), publicKey, "10001"), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getEncryptedKey() {
        return encryptedKey;
    }

    public String getEncryptedIv() {
        return encryptedIv;
    }

    public void resetUser() {
        user = new DPayUser();
    }

    public DPayUser getUser() {
        return user;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * Keeps only entries with paymentType 1. It walks backwards so that removals don't shift
     * entries not yet visited. The caller's list is changed in place and kept.
     */
    public void setPatterns(ArrayList<DPayRechargePattern> patterns) {
        for (int i = patterns.size() - 1; i >= 0; i--)
            if (patterns.get(i).paymentType != 1)
                patterns.remove(i);
        this.patterns = patterns;
    }

    /**
     * Lazily creates and keeps an empty list, so the result is never null.
     */
    public ArrayList<DPayRechargePattern> getPatterns() {
        return patterns == null ? patterns = new ArrayList<DPayRechargePattern>() : patterns;
    }

    /**
     * 生成充值号
     */
    public synchronized String generateRechargeNo() {
        // Layout is "D", a 14-digit local timestamp, appId left-padded with zeros to at least six
        // characters, the user id padded the same way, then SdkUtils.randomNumber(6). For appId
        // "123" and user id 45 the middle reads 000123000045. Values longer than six characters
        // are appended whole, and appId must be non-null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String rechargeNo = "D" + formatter.format(new Date());

        // dValue is negative by the number of missing characters; each loop step adds one zero
        // until it reaches zero, and nothing is added when it starts at zero or above.
        int dValue = appId.length() - 6;
        for (; dValue < 0; dValue++)
            rechargeNo += "0";
        rechargeNo += appId;

        String userIdStr = Integer.toString(user.id);
        for (dValue = userIdStr.length() - 6; dValue < 0; dValue++)
            rechargeNo += "0";
        rechargeNo += userIdStr;

        rechargeNo += SdkUtils.randomNumber(6);

        return rechargeNo;
    }

    /**
     * 生成支付号
     */
    public synchronized String generatePayNo() {
        // Same layout as generateRechargeNo, with the prefix "P" instead of "D".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String payNo = "P" + formatter.format(new Date());

        int dValue = appId.length() - 6;
        for (; dValue < 0; dValue++)
            payNo += "0";
        payNo += appId;

        String userIdStr = Integer.toString(user.id);
        for (dValue = userIdStr.length() - 6; dValue < 0; dValue++)
            payNo += "0";
        payNo += userIdStr;

        payNo += SdkUtils.randomNumber(6);

        return payNo;
    }

}
