/*
 * Tests fetching the device fingerprint id from a server the test starts. Before each test the
 * mtguard.report.url system property is pointed at that server, and afterwards it is restored. One
 * test goes through the guard adapter set up at app start: the first fetch sends one report, and a
 * second ask is answered from the local store without another request. The other tests build
 * DFPManager directly to check a refused report, an answer with an empty id and the fields of the
 * request body.
 */
package com.meituan.android.common.dfingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.standin.merchantapi.DfpAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.mtguard.MTGConfigs;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.mtguard.NBridge;
import com.meituan.android.common.mtguard.wtscore.adapter.MTGAdapter;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.Ok3CandyInterceptor;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Device fingerprint v2: the guard that the app's start (MtGuardInit)
 * sets up fetches the device's fingerprint id from the fingerprint server (the stand-in), keeps it
 * and answers later asks from its store.
 */
@RunWith(RobolectricTestRunner.class)
public class DFPManagerTest {

    private MerchantApiServer server;
    private DfpAnswers dfp;
    /**
     * The property's value before the test, or null if it was unset, so tearDown can put it back.
     */
    private String savedUrl;

    /** What a fetch ended with. */
    static class Result implements DFPIdCallBack {
        /**
         * These fields are written on the thread that calls back and polled from the test thread,
         * so they are volatile.
         */
        volatile boolean done;
        volatile String id;
        volatile String message;
        volatile int code;

        @Override
        public void onSuccess(String dfpId, long expireTime, String message) {
            this.id = dfpId;
            this.message = message;
            // done is written last, so a poller that sees it true also sees the fields set before
            // it.
            done = true;
        }

        @Override
        public void onFailed(int code, String message) {
            this.code = code;
            this.message = message;
            // As in onSuccess, done comes last so code and message are visible once it is true.
            done = true;
        }
    }

    /**
     * Fixed values; business and push-token are checked later in the request body.
     */
    static final DFPInfoProvider PROVIDER = new DFPInfoProvider() {
        public String getMagicNumber() { return "m1"; }
        public String getPushToken() { return "push-token"; }
        public String getChannel() { return "test"; }
        public String getUUID() { return "uuid-1"; }
        public String source() { return "dppos"; }
        public String business() { return "merchant"; }
        public String dpid() { return "dpid-1"; }
        public String optional() { return ""; }
    };

    @Before
    public void setUp() throws Exception {
        server = new MerchantApiServer().start();
        dfp = server.answers(DfpAnswers.class);
        savedUrl = System.getProperty("mtguard.report.url");
        // Each report this test causes goes to this server's report route.
        System.setProperty("mtguard.report.url", server.baseUrl() + "/v2/dfp/report");
    }

    @After
    public void tearDown() throws Exception {
        // System.setProperty throws on a null value, so an unset property is cleared instead.
        if (savedUrl == null) {
            System.clearProperty("mtguard.report.url");
        } else {
            System.setProperty("mtguard.report.url", savedUrl);
        }
        server.stop();
    }

    @Test
    public void theAppsGuardFetchesTheFingerprintIdAndThenAnswersFromItsStore() throws Exception {
        // The guard is created during app start, so start has to finish before getAdapter returns
        // it.
        AppStart.settle();
        Application app = RuntimeEnvironment.getApplication();
        MTGAdapter guard = MTGuard.getAdapter();
        assertNotNull(guard);
        // The guard's native bridge must hold the same Application the test runs in.
        assertSame(app, NBridge.getAppContext());

        final Result fetched = new Result();
        guard.uploadDeviceInfo(PROVIDER, fetched, true);
        AppStart.idleUntil(() -> fetched.done);
        // The first fetch sends exactly one report.
        assertEquals(1, dfp.reports().size());
        String sent = new JSONObject(dfp.reports().get(0)).getString("data");
        // The server derives the id from the report's data field, and the callback must deliver
        // that same id.
        assertEquals(DfpAnswers.idOf(sent), fetched.id);

        final Result again = new Result();
        guard.dfpid(PROVIDER, again);
        AppStart.idleUntil(() -> again.done);
        assertEquals(fetched.id, again.id);
        // The message and the count still at one show that the second ask sent no request.
        assertEquals("get dfp from local store", again.message);
        assertEquals(1, dfp.reports().size());
    }

    @Test
    public void aRefusedReportFailsWithTheServersCodeAndStoresNoId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MTGConfigs.MTGInterfaces parts = new MTGConfigs.MTGInterfaces(app);
        final Result result = new Result();
        DFPManager manager = new DFPManager(app, PROVIDER, parts.getAdditionalEnvChecker(), new Ok3CandyInterceptor(),
                "", parts.getDfpCypher(), result, null, null);
        // The stored id before the post; it must be unchanged after a refused report.
        String before = manager.getIdStore().getDfpId();

        // true means only that the post was started; its outcome comes through the callback.
        assertTrue(manager.postData("device-data"));
        AppStart.idleUntil(() -> result.done);
        assertEquals(1002, result.code);
        assertEquals("no guard version", result.message);
        assertEquals(before, manager.getIdStore().getDfpId());
    }

    @Test
    public void anAnswerWithoutAnIdFails() throws Exception {
        // This route answers with code 0 but an empty dfp and exp 0, so the reply succeeds yet
        // carries no id.
        server.route("/v2/dfp/report", (call, state) ->
                "{\"code\":0,\"message\":\"ok\",\"data\":{\"dfp\":\"\",\"exp\":0}}".getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        MTGConfigs.MTGInterfaces parts = new MTGConfigs.MTGInterfaces(app);
        final Result result = new Result();
        DFPManager manager = new DFPManager(app, PROVIDER, parts.getAdditionalEnvChecker(), new Ok3CandyInterceptor(),
                MTGConfigs.getMtgVN(), parts.getDfpCypher(), result, null, null);

        assertTrue(manager.postData("device-data"));
        AppStart.idleUntil(() -> result.done);
        // The manager reports an empty id through onFailed with code -3.
        assertEquals(-3, result.code);
    }

    @Test
    public void theIdRequestCarriesTheHostsValuesAndTheGuardsEnvironmentChecks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MTGConfigs.MTGInterfaces parts = new MTGConfigs.MTGInterfaces(app);
        DFPManager manager = new DFPManager(app, PROVIDER, parts.getAdditionalEnvChecker(), new Ok3CandyInterceptor(),
                MTGConfigs.getMtgVN(), parts.getDfpCypher(), new Result(), null, null);

        // With true the body includes the root flag; with false it has no root key.
        JSONObject forId = new JSONObject(manager.getDfpInfo(true));
        assertEquals("merchant", forId.getString("business"));
        assertEquals("push-token", forId.getString("dtk_token"));
        assertEquals(app.getPackageName(), forId.getString("packageName"));
        // The flag is "1" on a rooted device and "0" otherwise, matching MTGuard.isRoot.
        assertEquals(MTGuard.isRoot() ? "1" : "0", forId.getString("root"));
        assertFalse(new JSONObject(manager.getDfpInfo(false)).has("root"));
    }
}
