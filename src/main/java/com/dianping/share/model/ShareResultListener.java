/*
 * Callback that receives a share's outcome and a failure reason.
 */
package com.dianping.share.model;

public interface ShareResultListener {
    void onResult(String result, String failedReasonString);
}
