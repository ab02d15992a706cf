/*
 * Calls SharkNetworkService against a mock merchant API server and checks what reaches the
 * caller's callback. Each test starts a fresh server, builds a new service with newInstance().init
 * on the Robolectric application, and makes a single request. It then idles until the callback has
 * recorded an outcome. The tests cover page data for a known check, the error for an unknown
 * request code, and a result notification posted to the default notify URL.
 */
package com.meituan.android.yoda.network.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.YodaAnswers;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.android.yoda.retrofit.Error;
import com.sankuai.meituan.retrofit2.ResponseBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Yoda over NV: a risk check's page data is asked for through the NV
 * network service, as a form post, and the answer of the risk-check server (the stand-in) comes
 * back as a YodaResult on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class SharkNetworkServiceTest {

    private MerchantApiServer server;
    private YodaAnswers yoda;

    /**
     * Answer records whichever callback fires; the fields are volatile so that a write from
     * another thread is seen by the polling check.
     */
    static class Answer implements RequestCallback<YodaResult> {
        volatile YodaResult result;
        volatile Error error;

        @Override
        public void onSuccess(String requestCode, YodaResult result) {
            this.result = result;
        }

        @Override
        public void onError(String requestCode, Error error) {
            this.error = error;
        }

        /**
         * This is true once either outcome has arrived, so waiting on it ends on success or on
         * error alike.
         */
        boolean done() {
            return result != null || error != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        yoda = server.answers(YodaAnswers.class);
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void thePageDataOfACheckComesBackOverNv() throws Exception {
        // challenge registers a check with the server and returns the request code the service
        // asks about.
        String requestCode = yoda.challenge("13800000000");
        SharkNetworkService shark = SharkNetworkService.newInstance().init(RuntimeEnvironment.getApplication());

        final Answer answer = new Answer();
        shark.getPageData(requestCode, answer);
        AppStart.idleUntil(answer::done);

        assertNull(answer.error);
        // Status 1 and action "login" are what the server answers for this check.
        assertEquals(1, answer.result.status);
        assertEquals("login", answer.result.data.get("action"));
    }

    @Test
    public void anUnknownRequestCodeEndsInTheServersError() throws Exception {
        SharkNetworkService shark = SharkNetworkService.newInstance().init(RuntimeEnvironment.getApplication());

        final Answer answer = new Answer();
        // This code was never issued by the server, so only the error path can fire.
        shark.getPageData("no-such-check", answer);
        AppStart.idleUntil(answer::done);

        assertNull(answer.result);
        // The result stays null and the error carries the exact message text the server returns
        // for the unknown code.
        assertEquals("验证已失效，请重试", answer.error.message);
    }

    @Test
    public void theResultOfACheckIsReportedToTheNotifyUrlOverNv() throws Exception {
        String requestCode = yoda.challenge("13800000000");
        SharkNetworkService shark = SharkNetworkService.newInstance().init(RuntimeEnvironment.getApplication());

        // A one-element array gives the anonymous callback a slot it can write into; it ends up
        // holding either a ResponseBody or an Error.
        final Object[] answer = new Object[1];
        shark.notifyResult(requestCode, PluginManager.getInstance().getDefaultUrl(0), new RequestCallback<ResponseBody>() {
            @Override
            public void onSuccess(String requestCode, ResponseBody body) {
                answer[0] = body;
            }

            @Override
            public void onError(String requestCode, Error error) {
                answer[0] = error;
            }
        });
        // The wait ends on either outcome, and the assertions below tell the two apart.
        AppStart.idleUntil(() -> answer[0] != null);

        // Using String.valueOf of the slot as the failure message shows the Error's text when the
        // call did not succeed.
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof ResponseBody);
        // The body is read as JSON, and status 1 marks the notification as accepted.
        assertEquals(1, new JSONObject(((ResponseBody) answer[0]).string()).getInt("status"));
    }
}
