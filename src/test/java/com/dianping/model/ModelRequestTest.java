/*
 * Runs two models against a local merchant API server set up as the app's network mock.
 * DoNotDisturbModeSettingModel saves and reads the do-not-disturb setting, and MessageActModel
 * loads sales contacts through a decoder. Answers arrive through the main looper, so the tests
 * idle it in a sleep loop, mostly inside Heard.await, until a callback is heard. Each test also
 * checks the model's getMap, which holds a request while it waits and is empty once it ends by
 * answer, failure or onDestroy.
 */
package com.dianping.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.mvp.MvpCallBack;
import com.dianping.mvp.ResultListener;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SalesContactsAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A model sends its typed request to the merchant API (the stand-in) and hands the decoded model,
 * or the server's message, to its MVP callback; a model that is destroyed aborts what it still
 * waits for.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRequestTest {

    /**
     * Started for each test in setUp and stopped in tearDown.
     */
    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aSettingIsSentAndReadBackAsItsModel() throws Exception {
        DoNotDisturbModeSettingModel model = new DoNotDisturbModeSettingModel("message");
        Heard<SimpleMsg> set = new Heard<>();
        model.uploadDoNotDisturbModeSettingAsynchronously("true", "2200", "0730", "token-1", set);
        set.await();
        // The server's reply repeats the range that was sent.
        assertEquals("免打扰时段 2200-0730 已开启", set.result.content());

        Heard<PushCongfig> got = new Heard<>();
        model.requestDoNotDisturbModeSettingAsynchronously("token-1", got);
        got.await();
        // Reading the setting back gives the times just stored, and neither request is left in the
        // map.
        assertTrue(got.result.status);
        assertEquals("2200", got.result.startTime);
        assertEquals("0730", got.result.endTime);
        assertTrue(model.getMap().isEmpty());
    }

    @Test
    public void aRefusedRequestGivesTheServersMessage() throws Exception {
        DoNotDisturbModeSettingModel model = new DoNotDisturbModeSettingModel("audio");
        Heard<SimpleMsg> set = new Heard<>();
        // A start of 2561 makes the server refuse the request.
        model.uploadDoNotDisturbModeSettingAsynchronously("true", "2561", "0730", "token-2", set);
        set.await();
        // onRequestFailed ran instead: there is no model, and the failure holds the server's own
        // message.
        assertNull(set.result);
        assertEquals("时间格式错误", set.failure);
        assertTrue(model.getMap().isEmpty());
    }

    @Test
    public void destroyingTheModelAbortsItsPendingRequest() throws Exception {
        // release holds the server's answer back; arrived tells the test that the request has
        // reached the server.
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch arrived = new CountDownLatch(1);
        // Overrides this path for the test; the answer blocks for up to 10 s on release.
        server.route("/merchant/common/getpushsoundconfig.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                arrived.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return new com.dianping.archive.DPObject("PushCongfig").edit().putBoolean("Status", true).generate();
            }
        });
        DoNotDisturbModeSettingModel model = new DoNotDisturbModeSettingModel("audio");
        Heard<PushCongfig> got = new Heard<>();
        model.requestDoNotDisturbModeSettingAsynchronously("token-3", got);
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper until the request reaches the server or 10 s pass.
        while (arrived.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, arrived.getCount());
        // While the server holds the answer, the request sits in the model's map.
        assertEquals(1, model.getMap().size());

        // The model is destroyed before the answer is released, so the answer can only come after
        // the abort.
        model.onDestroy();
        release.countDown();
        // A hundred rounds of 10 ms give a late answer about a second in which to reach a
        // callback.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Neither callback ran, and the map was emptied by onDestroy.
        assertFalse(got.done);
        assertTrue(model.getMap().isEmpty());
    }

    @Test
    public void aManagedCallbackGetsTheDecodedModelAndForgetsTheRequest() throws Exception {
        List<SalesContactsAnswers.Contact> contacts = server.answers(SalesContactsAnswers.class);
        // The first contact manages shops 1001 and 1002 and has a phone number; the second has an
        // empty phone and only shop 2001. A request for 1001 should therefore yield the first
        // contact alone.
        server.state().addShop(new MerchantApiState.Shop(1002, "示例餐厅", "二店"));
        contacts.add(new SalesContactsAnswers.Contact("王销售", "城市经理", "021-5555", "9:00-18:00", 1001, 1002));
        contacts.add(new SalesContactsAnswers.Contact("李销售", "客户经理", "", "10:00-19:00", 2001));

        MessageActModel model = new MessageActModel();
        final SalesContactsList[] got = new SalesContactsList[1];
        model.loadData(SalesContactsList.DECODER, "1001", "0", new ResultListener<SalesContactsList>() {
            @Override
            public void onResult(SalesContactsList data) {
                got[0] = data;
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
        // The request is in the map as soon as loadData returns, before any answer.
        assertEquals(1, model.getMap().size());
        long end = System.currentTimeMillis() + 20000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Only the contact linked to shop 1001 comes back, with both of its shops.
        assertEquals(1, got[0].list.length);
        assertEquals("王销售", got[0].list[0].name);
        assertTrue(got[0].list[0].hasPhone);
        assertEquals(2, got[0].list[0].managingShops.length);
        assertTrue(model.getMap().isEmpty());
    }

    /** What a model's callback heard. */
    private static class Heard<T> implements MvpCallBack<T> {
        volatile boolean done;
        T result;
        String failure;

        @Override
        public void onRequestFinish(T response) {
            result = response;
            done = true;
        }

        @Override
        public void onRequestFailed(String message) {
            failure = message;
            done = true;
        }

        /**
         * Polls for up to 20 s, then fails with the message if neither callback has run.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("the callback was called", done);
        }
    }
}
