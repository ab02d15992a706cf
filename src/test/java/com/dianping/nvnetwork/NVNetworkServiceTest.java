package com.dianping.nvnetwork;

import android.os.Looper;

import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The NV network service as epassport and doraemon build it (NVDefaultNetworkService.Builder, held
 * as NVNetworkService), against the merchant API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NVNetworkServiceTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        // Lets the app's start-up work finish before the network is used.
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // The mock switch and the debug flag are global, so they are reset for the next test.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aHandlerHearsItsAnswerUnlessTheRequestIsAborted() throws Exception {
        NVNetworkService service = new NVDefaultNetworkService.Builder(RuntimeEnvironment.getApplication()).build();
        final List<String> heard = new ArrayList<>();
        // Records the URL and status on finish, or the URL and "failed" on failure, so each
        // request's outcome can be told apart.
        RequestHandler handler = new RequestHandler() {
            @Override
            public void onRequestStart(Request request) {
            }

            @Override
            public void onRequestProgress(Request request, int count, int total) {
            }

            @Override
            public void onRequestFinish(Request request, Response response) {
                heard.add(request.url() + " " + response.statusCode());
            }

            @Override
            public void onRequestFailed(Request request, Response response) {
                heard.add(request.url() + " failed");
            }
        };
        Request aborted = new Request.Builder().url("https://merchant-api.example/mapi/login.mp?user=demo&pass=x").get();
        Request kept = new Request.Builder().url("https://merchant-api.example/mapi/login.mp?user=demo&pass=demo123").get();
        service.exec(aborted, handler);
        // The abort comes before the main looper has run, so the aborted request's answer must
        // never reach the handler.
        service.abort(aborted);
        service.exec(kept, handler);

        long end = System.currentTimeMillis() + 20000;
        // Idles the main looper so handler callbacks are delivered, until something is heard or 20
        // s pass.
        while (heard.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // the network's timers (the tunnel's wait among them) run by the test clock
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
        }
        // The two URLs differ only in pass, so this shows that the first answer heard belongs to
        // the kept request.
        assertEquals(kept.url() + " 200", heard.get(0));
        // execSync blocks, so it runs on another thread and leaves the test thread free to advance
        // the clock inside await.
        java.util.concurrent.FutureTask<Response> sync = new java.util.concurrent.FutureTask<>(() -> service.execSync(kept));
        new Thread(sync).start();
        assertTrue(NetworkMockTest.await(sync).isSuccess());
        shadowOf(Looper.getMainLooper()).idle();
        // Still one entry: neither execSync nor the aborted request reached the handler, even
        // after idling.
        assertEquals(1, heard.size());
    }

    @Test
    public void anAnswerThatComesBeforeExecReturnsStillReachesTheHandler() {
        // the answer arrives at once, as it may when exec runs off the main thread
        rx.plugins.RxJavaHooks.setOnIOScheduler(s -> rx.schedulers.Schedulers.immediate());
        // Clears any hook set earlier so this one can be registered.
        rx.android.plugins.RxAndroidPlugins.getInstance().reset();
        rx.android.plugins.RxAndroidPlugins.getInstance().registerSchedulersHook(new rx.android.plugins.RxAndroidSchedulersHook() {
            @Override
            public rx.Scheduler getMainThreadScheduler() {
                return rx.schedulers.Schedulers.immediate();
            }
        });
        // Makes AndroidSchedulers take its main-thread scheduler from the new hook.
        rx.android.schedulers.AndroidSchedulers.reset();
        try {
            final List<String> heard = new ArrayList<>();
            // The interceptor answers 200 at once, without any network, and the immediate
            // schedulers deliver it on the calling thread before exec returns.
            new NVDefaultNetworkService.Builder(RuntimeEnvironment.getApplication())
                    .addRxInterceptor(chain -> rx.Observable.just(new Response.Builder().statusCode(200).success(true).build()))
                    .build().exec(new Request.Builder().url("https://merchant-api.example/mapi/a.mp").get(), new RequestHandler() {
                        public void onRequestStart(Request request) { }
                        public void onRequestProgress(Request request, int count, int total) { }
                        public void onRequestFinish(Request request, Response response) { heard.add("finish"); }
                        public void onRequestFailed(Request request, Response response) { heard.add("failed"); }
                    });
            // Exactly one callback, "finish", arrived while exec ran.
            assertEquals(java.util.Collections.singletonList("finish"), heard);
        } finally {
            // Puts the real schedulers back so later tests are not run immediately on the calling
            // thread.
            rx.plugins.RxJavaHooks.reset();
            rx.android.plugins.RxAndroidPlugins.getInstance().reset();
            rx.android.schedulers.AndroidSchedulers.reset();
        }
    }
}
