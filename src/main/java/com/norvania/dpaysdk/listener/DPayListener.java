package com.norvania.dpaysdk.listener;

/**
 * Base of the SDK API listeners. A task skips its listener when isCanceled returns true.
 */
public abstract class DPayListener {

    /**
     * Override to return true when the result is no longer wanted.
     */
    public boolean isCanceled() {
        return false;
    }
}
