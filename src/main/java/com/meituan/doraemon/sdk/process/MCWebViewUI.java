package com.meituan.doraemon.sdk.process;

import android.os.Bundle;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.BridgeLimiter;
import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;

/**
 * Web view screen. BridgeLimiter.injectBridge receives the inherited web compat object after super.onCreate has run.
 */
public class MCWebViewUI extends BaseKNBWebViewActivity {

    static {
        b.a("70cb44a65ae987bb23c77ccc01cdaf0d");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BridgeLimiter.injectBridge(mKnbWebCompat);
    }
}
