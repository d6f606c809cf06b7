/*
 * Callback for a feedback submission; the subclass receives only the result code.
 */
package com.norvania.dpaysdk.listener;

import com.norvania.dpaysdk.DPayResultCode;

public abstract class DPayFeedbackListener extends DPayListener {

    /**
     * 提交反馈
     */
    public abstract void onFeedback(DPayResultCode resultCode);
}
