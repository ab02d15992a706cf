/*
 * Fetches a byte array from NBridge.main with command 501, passing 1 and the app context. A null
 * reply, or an Integer error code in slot zero, makes it return null.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.collection;

import com.meituan.android.common.mtguard.NBridge;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

public class Additional {


    public static byte[] deviceInfo() {
        Object[] result = NBridge.main(501, new Object[]{1, NBridge.getAppContext()});
        if (null == result) {
            return null;
        }
        // An Integer in slot zero is an error number, which is logged. Any other value is assumed
        // to be the byte array, and the cast throws if it is not one.
        if (result[0] instanceof Integer) {
            DFPLog.error(new RuntimeException("fetch additional data failed errno: " + result[0]));
            return null;
        }
        return (byte[]) result[0];
    }
}
