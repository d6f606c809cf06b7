package com.norvania.dpaysdk.listener;

/**
 * SDK events for the host app, registered with DPayManager.addOnSDKListener.
 */
public interface DPayOnSDKListener {

    /**
     * 用户登录成功
     */
    void onUserLogin();

    /**
     * 用户注销
     */
    void onUserLogout();

    /**
     * 关闭SDK界面
     */
    void onSDKExit();
}
