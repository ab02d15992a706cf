package com.dianping.debug.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerMApiDebug;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.cipstorage.CIPStorageCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debug screen (dpmer://debug): its PPE button points the app's API hosts at the PPE servers,
 * so the app's next mapi request goes to the PPE host; its Shield button opens the Shield debug screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /**
     * The path served by the route in setUp; the PPE test requests it on the app's ordinary host.
     */
    private static final String PATH = "/mapi/merchant/debugcheck.bin";

    private MerchantApiServer server;
    /**
     * Completed by the server route with the host the request reached; getNow(null) gives null if
     * no request arrived.
     */
    private final CompletableFuture<String> askedHost = new CompletableFuture<>();
    /**
     * The tunnel setting before the test, put back in tearDown whatever the debug screen set.
     */
    private int forceTunnel;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        forceTunnel = NetworkConfig.getForceTunnel();
        // the screen is for a signed-in user (signed out, it opens the login page first)
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        server = new MerchantApiServer().start().useAsAppMockServer();
        // The route answers with a Check object whose Host field is the host the call named.
        server.route(PATH, new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                askedHost.complete(call.host);
                return new DPObject("Check").edit().putString("Host", call.host).generate();
            }
        });
    }

    @After
    public void tearDown() {
        // the debug agent is one instance a process: the next tests use the app's own hosts
        MerMApiDebug agent = (MerMApiDebug) DPApplication.instance().getService("mapi_debug");
        // Clears every debug domain field one by one, then empties the CIP storage area named for
        // the agent, so no PPE hosts are left for later tests.
        agent.setLocateDebugDomain(null);
        agent.setSwitchDomain(null);
        agent.setMapiDomain(null);
        agent.setOneDebugDomain(null);
        agent.setTwoDebugDomain(null);
        agent.setThreeDebugDomain(null);
        agent.setFourDebugDomain(null);
        agent.setFiveDebugDomain(null);
        CIPStorageCenter.getInstance(DPApplication.instance(), "com.dianping.mapidebugagent", 2).clear();
        NetworkConfig.setForceTunnel(forceTunnel);
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void ppeSendsTheAppsMapiRequestsToThePpeHost() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://debug"));
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(DebugActivity.class.getName(), screen.activityInfo.name);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
        // Signed in, the screen stays open rather than moving to the login page.
        assertFalse(debug.isFinishing());

        // The click has to come before the request, so the request is sent with the PPE hosts.
        debug.findViewById(R.id.allPPEButton).performClick();

        final CompletableFuture<MApiResponse> answer = new CompletableFuture<>();
        // Both callbacks complete the future, and the asserts below inspect the host whatever the
        // outcome.
        DPApplication.instance().mapiService().exec(
                BasicMApiRequest.mapiGet("https://mapi.merchant.example" + PATH, CacheType.DISABLED),
                new RequestHandler<MApiRequest, MApiResponse>() {
                    @Override
                    public void onRequestFinish(MApiRequest req, MApiResponse response) {
                        answer.complete(response);
                    }

                    @Override
                    public void onRequestFailed(MApiRequest req, MApiResponse response) {
                        answer.complete(response);
                    }
                });
        long end = System.currentTimeMillis() + 20000;
        while (!answer.isDone() && System.currentTimeMillis() < end) {
            // idleFor advances the main looper's clock by 20 ms per turn and runs posted and
            // delayed work. It stops on an answer or after 20 seconds of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        // The server saw the PPE host although the request named the ordinary host, so the switch
        // rewrote the host.
        assertEquals("ppe.mapi.shop.example", askedHost.getNow(null));
        assertEquals("ppe.mapi.shop.example", ((DPObject) answer.getNow(null).result()).getString("Host"));
    }

    @Test
    public void shieldButtonOpensTheShieldDebugScreen() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://debug"))).setup().get();
        debug.findViewById(R.id.debug_shield).performClick();

        // The shadow captures the click's intent instead of starting it; resolving the intent
        // checks its target through the manifest.
        Intent next = shadowOf(debug).getNextStartedActivity();
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        assertEquals(DebugShieldConfigActivity.class.getName(), screen.activityInfo.name);
        DebugShieldConfigActivity shield = Robolectric.buildActivity(DebugShieldConfigActivity.class, next).setup().get();
        // Once set up, the Shield screen holds its debug fragment under the tag DebugFragment.
        assertNotNull(shield.getSupportFragmentManager().findFragmentByTag("DebugFragment"));
    }

    @Test
    public void aStoredSessionTokenIsReadBackAndLeavesTheDebugHost() {
        // The token and mApiHost are set separately; setting the token leaves the host as it was.
        com.dianping.base.app.MapiDebugConfig config = new com.dianping.base.app.MapiDebugConfig();
        config.mApiHost = "https://m.api.test.example/";
        config.setToken("token-1");
        assertEquals("token-1", config.getToken());
        assertEquals("https://m.api.test.example/", config.mApiHost);
    }
}
