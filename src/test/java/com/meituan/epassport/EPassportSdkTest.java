/*
 * Builds the sign-in SDK's EPassportApi over a NetworkCallFactory that wraps the app's NV service,
 * with mocking enabled, and points the app's mock traffic at a freshly started MerchantApiServer.
 * The first test signs in straight through the API and checks that the returned token is a live
 * session in the server's state. The other two tests drive the sign-in screen instead. Each
 * replaces the server's password route so it can capture the request, then checks the request's
 * Authorization, Date and body. Every test gets a new server in setUp. tearDown closes any screen
 * first, then resets the process-wide NV mock and debug flags, and stops the server last.
 */
package com.meituan.epassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.libcore.network.ConvertFactory;
import com.meituan.epassport.libcore.network.NetworkCallFactory;
import com.meituan.epassport.libcore.network.retrofit.EPassportApi;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

/**
 * The sign-in SDK's requests (its EPassportApi over its NetworkCallFactory) go through the retrofit
 * fork and the app's NV network to the sign-in service (the stand-in): an account signs in and gets
 * its token.
 */
@RunWith(RobolectricTestRunner.class)
public class EPassportSdkTest {

    /**
     * Started anew for each test; its state() maps access tokens to sessions, which is how a token
     * is shown to have been issued by it.
     */
    private MerchantApiServer server;
    private EPassportApi api;
    /**
     * Only the two screen tests set this; in the API-only test it stays null, so tearDown skips
     * the screen teardown.
     */
    private ActivityController<UnifyLoginActivityV2> login;
    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // start() comes before useAsAppMockServer() in the chain, so the app's traffic is
        // redirected only to a server that is already running.
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Built on the Robolectric application with mocking enabled, in line with the mock server
        // bound just above.
        NVDefaultNetworkService nv = new NVDefaultNetworkService.Builder(RuntimeEnvironment.getApplication())
                .enableMock(true)
                .build();
        // built as the SDK's EPassportApiClient and NetworkHelper build it
        NetworkCallFactory callFactory = NetworkCallFactory.create(new OkHttpClient(), nv);
        // Takes the NV-or-not choice from the app's global NetworkConfig, so the test goes down
        // the same path the app would.
        callFactory.setNvEnabled(NetworkConfig.isEnabled());
        // Gson turns the body into BizApiResponse; the Rx adapter subscribes on the io scheduler,
        // so the call runs off the test thread and the test has to block for its result.
        api = new Retrofit.Builder()
                .baseUrl("https://passport.example")
                .callFactory(callFactory)
                .addConverterFactory(ConvertFactory.INSTANCE.getGsonConvertFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(EPassportApi.class);
    }

    @After
    public void tearDown() {
        if (login != null) {
            // The screen goes through pause, stop and destroy in lifecycle order. The account
            // callback is then cleared because PluginRegistry is a shared instance that outlives
            // this test.
            login.pause().stop().destroy();
            PluginRegistry.getInstance().clearAccountCallback();
        }
        // The interceptor and NVGlobal are process-wide, so they are switched off here to keep the
        // next test from inheriting them.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void anAccountSignsInAndGetsItsToken() throws Exception {
        // toBlocking().toFuture() turns the single-response Observable into a Future, and
        // NetworkMockTest.await waits on it for the response.
        BizApiResponse<User> response = com.dianping.nvnetwork.NetworkMockTest.await(
                api.loginWithAccount(fields("demo", "demo123")).toBlocking().toFuture());

        assertTrue(response.isSuccess());
        User user = response.getData();
        assertNotNull(user);
        assertEquals("demo", user.getLogin());
        assertFalse(user.getAccessToken().isEmpty());
        // A non-empty token alone proves little; it has to map to a session in the server's state.
        assertNotNull(server.state().session(user.getAccessToken()));
    }

    /** The sign-in screen's request is signed over its method, path and the Date sent with it, and carries the app's key. */
    @Test
    public void theSignInScreensRequestIsSignedAndCarriesTheAppsKey() throws Exception {
        // Completed by the route handler on the server side with the captured request, so the test
        // thread can wait for it.
        CompletableFuture<MerchantApiServer.Call> sent = new CompletableFuture<>();
        // The password route answers with an error body (code 1001), so the sign-in does not
        // succeed; only the outgoing request is examined.
        server.route("/gw/login/password", (call, state) -> {
            sent.complete(call);
            return "{\"error\":{\"code\":1001,\"message\":\"x\"}}".getBytes(StandardCharsets.UTF_8);
        });
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        ((EPassportFormEditText) login.get().findViewById(R.id.pfet_input_account)).setText("demo");
        ((EPassportFormEditText) login.get().findViewById(R.id.pfet_input_password)).setText("demo123");
        login.get().findViewById(R.id.account_login_btn).performClick();
        // The click only starts the sign-in, so the test idles the app until the route handler has
        // seen the request.
        AppStart.idleUntil(sent::isDone);

        // The future is already done here; the one-second timeout only bounds the wait if it
        // somehow were not.
        MerchantApiServer.Call call = sent.get(1, TimeUnit.SECONDS);
        String authorization = call.header("Authorization");
        // The header itself is the failure message, so a wrong prefix shows what was actually
        // sent.
        assertTrue(authorization, authorization.startsWith("MWS EPASSPORT:"));
        // an HMAC-SHA1, not the text it signs
        assertEquals(20, Base64.decode(authorization.substring("MWS EPASSPORT:".length()), Base64.NO_WRAP).length);
        // In this pattern, 'GMT' is literal text, so the parser reads the time in the JVM's
        // default zone.
        long date = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).parse(call.header("Date")).getTime();
        // 24 × 3600 × 1000 = 86,400,000 ms, a window wide enough to absorb any zone offset left by
        // the default-zone parse.
        assertTrue(Math.abs(System.currentTimeMillis() - date) < 24 * 3600 * 1000L);
        // The body is JSON whose utmParam field is itself a JSON string, so it is parsed twice.
        JSONObject utm = new JSONObject(new JSONObject(new String(call.body, StandardCharsets.UTF_8)).getString("utmParam"));
        // The expected key comes from a fresh EpassportEnv, the app's own source of it.
        assertEquals(new MerApplication.EpassportEnv().getAppKey(), utm.getString("appKey"));
    }

    /** On a phone set to another time zone, the Date the sign-in request is signed over is still the current time in GMT. */
    @Test
    public void theSignInRequestsDateIsGmtOnAPhoneInAnotherZone() throws Exception {
        // The default zone is JVM-wide, so it is saved here and put back in the finally block,
        // even if an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        // Asia/Shanghai is UTC+8 all year with no daylight saving, so a Date written in local time
        // would be off by a fixed eight hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            CompletableFuture<MerchantApiServer.Call> sent = new CompletableFuture<>();
            server.route("/gw/login/password", (call, state) -> {
                sent.complete(call);
                return "{\"error\":{\"code\":1001,\"message\":\"x\"}}".getBytes(StandardCharsets.UTF_8);
            });
            login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
            ((EPassportFormEditText) login.get().findViewById(R.id.pfet_input_account)).setText("demo");
            ((EPassportFormEditText) login.get().findViewById(R.id.pfet_input_password)).setText("demo123");
            login.get().findViewById(R.id.account_login_btn).performClick();
            AppStart.idleUntil(sent::isDone);

            // This formatter reads the literal GMT text as GMT. A header written in Shanghai time
            // but labelled GMT would parse 28,800,000 ms (eight hours) off.
            SimpleDateFormat gmt = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            long date = gmt.parse(sent.get(1, TimeUnit.SECONDS).header("Date")).getTime();
            // 10 × 60 × 1000 = 600,000 ms, far below the eight-hour error the wrong zone would
            // cause.
            assertTrue(Math.abs(System.currentTimeMillis() - date) < 10 * 60 * 1000L);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Builds the form map loginWithAccount takes: the sign-in name, the password, and part_type
     * fixed at "0".
     */
    private static Map<String, String> fields(String login, String password) {
        Map<String, String> fields = new HashMap<>();
        fields.put("login", login);
        fields.put("password", password);
        fields.put("part_type", "0");
        return fields;
    }
}
