/*
 * Supplies the merchant app's own KNB app id and webview URI, replacing the empty strings
 * WebBaseEnvironment returns.
 */
package com.dianping.base.web.client;

import com.meituan.android.paladin.b;

public class MerWebEnvironment extends WebBaseEnvironment {
    static {
        b.a("d6e205fadd9efb5ac2158b878d664e26");
    }

    @Override
    public String getKNBAppId() {
        return "10j20";
    }

    @Override
    public String getWebviewUri() {
        return "dpmer://web";
    }
}
