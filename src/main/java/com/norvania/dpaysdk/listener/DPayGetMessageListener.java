/*
 * Callback for fetching app messages; it receives the result code and a list of DPayMessage.
 */
package com.norvania.dpaysdk.listener;

import com.norvania.dpaysdk.DPayResultCode;
import com.norvania.dpaysdk.entity.DPayMessage;

import java.util.ArrayList;

public abstract class DPayGetMessageListener extends DPayListener {

    /**
     * 获取应用消息
     */
    public abstract void onGetMessage(DPayResultCode resultCode, ArrayList<DPayMessage> messages);
}
