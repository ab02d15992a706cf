package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.meituan.android.aurora.AppStart;

import org.junit.rules.ExternalResource;

/**
 * A test rule for the merchant screens: after the app's start, the app talks to a new merchant API
 * stand-in and is signed in as its demo account (the session's token as the account's edper);
 * afterwards it is signed out and pointed back at the network.
 */
public class SignedInMerchant extends ExternalResource {

    public MerchantApiServer server;
    public MerchantApiState.Account demo;
    public String edper;

    @Override
    protected void before() throws Throwable {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        demo = server.state().findAccount("demo");
        edper = server.state().openSession(demo);
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", edper).generate());
    }

    @Override
    protected void after() {
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }
}
