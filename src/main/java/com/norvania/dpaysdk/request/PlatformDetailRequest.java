/*
 * A BaseRequest whose only change is request code 24, written first in NetClient's frame.
 */
package com.norvania.dpaysdk.request;

public class PlatformDetailRequest extends BaseRequest {
    public PlatformDetailRequest() {
        requestCode = 24;
    }
}
