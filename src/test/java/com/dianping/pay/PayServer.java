package com.dianping.pay;

import android.os.AsyncTask;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.PayAnswers;
import com.meituan.android.aurora.AppStart;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The pay tests' set-up: the app started, the merchant API stand-in running with its pay answers,
 * its demo account signed in, and the stand-in as the pay SDK's pay domain (the app's start sets the SDK
 * up). close() lets the pay SDK's requests still on their way land, signs out, drops the domain and
 * stops the stand-in.
 */
public final class PayServer {

    public final MerchantApiServer server;
    public final PayAnswers.Pay pay;
    public final MerchantApiState.Account demo;

    public PayServer() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer();
        pay = server.answers(PayAnswers.class);
        server.start();
        demo = server.state().findAccount("demo");
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", server.state().openSession(demo)).generate());
        DPApplication.instance().getSharedPreferences("debug_mt_domain", 0).edit()
                .putString("pay_domain", server.baseUrl()).commit();
    }

    public void close() throws InterruptedException {
        // a test that waits only for the stand-in to get a request ends before the answer lands: it lands
        // now, not in the next test's start (where it reached a screen of this test)
        AppStart.quiet((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
        DPApplication.instance().getSharedPreferences("debug_mt_domain", 0).edit().remove("pay_domain").commit();
        DPApplication.instance().accountService().logout();
        server.stop();
    }
}
