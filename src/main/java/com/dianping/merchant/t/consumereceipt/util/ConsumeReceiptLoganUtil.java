/*
 * Writes one verification-failure entry to Logan, joining the API name, the parameters and the
 * error info into a single message.
 */
package com.dianping.merchant.t.consumereceipt.util;

import com.dianping.networklog.Logan;
import com.meituan.android.paladin.b;

public class ConsumeReceiptLoganUtil {
    static {
        b.a("0a0507e040fbf484ea7c88ca474270c3");
    }

    public static void logan(String apiName, String params, String errorInfo) {
        Logan.w("验券失败:API_Name:" + apiName + " Parameters:" + params + " ErrorInfo:" + errorInfo, 3);
    }
}
