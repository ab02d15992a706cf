/*
 * A web-view activity that takes all page behavior from BaseKNBWebViewActivity. After the base
 * onCreate has run, it passes the inherited mKnbWebCompat to
 * WebViewBridgeRuntimeLimit.hookWebViewBridge.
 */
package com.meituan.doraemon.process;

import android.os.Bundle;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.WebViewBridgeRuntimeLimit;
import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;

public class MCWebViewUI extends BaseKNBWebViewActivity {

    static {
        b.a("fb2edfcfb1abe4ac59526040424acb74");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewBridgeRuntimeLimit.hookWebViewBridge(mKnbWebCompat);
    }
}
