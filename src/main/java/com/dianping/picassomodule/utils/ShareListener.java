/*
 * Callback that receives a share outcome as an integer status, a result status and a message.
 */
package com.dianping.picassomodule.utils;

import com.dianping.shield.dynamic.utils.DMConstant;

public interface ShareListener {
    public void onShare(int status, DMConstant.ShareResultStatus resultStatus, String msg);
}
