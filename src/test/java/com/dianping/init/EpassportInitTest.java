/*
 * Runs EpassportInit on the Robolectric application and checks the sign-in SDK globals it sets.
 * setUp records the SDK context, theme, AES key and EPassportEnv scheme and host. tearDown first
 * closes any login screen and local API server a test opened, then writes those values back. One
 * test sets the environment net to beta and catches the host of the password-login request; the
 * other checks the SDK's context, theme and app key and that a second init keeps the same AES key.
 */
package com.dianping.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.network.EPassportEnv;
import com.meituan.epassport.network.EpassportHosts;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.AESUtil;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * EpassportInit on the manifest's Application: the sign-in SDK is installed with the app's theme
 * and its EpassportEnv, and the saved-password seed is the install's own.
 */
@RunWith(RobolectricTestRunner.class)
public class EpassportInitTest {

    private MerApplication app;
    private Context savedContext;
    private EPassportTheme savedTheme;
    private String savedKey;
    private String savedScheme;
    private String savedHost;
    /**
     * Set only by the beta test; null tells tearDown there is nothing to close.
     */
    private MerchantApiServer server;
    /**
     * Set only by the beta test, like server.
     */
    private ActivityController<UnifyLoginActivityV2> login;

    @Before
    public void setUp() {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        savedContext = EPassportSDK.getInstance().getContext();
        savedTheme = ThemeHolder.theme;
        savedKey = AESUtil.key;
        savedScheme = EPassportEnv.INSTANCE.getScheme();
        savedHost = EPassportEnv.INSTANCE.getHost();
    }

    @After
    public void tearDown() {
        if (login != null) {
            login.pause().stop().destroy();
            // The account callback is cleared only after the screen is destroyed, so the screen
            // cannot fire it during teardown.
            PluginRegistry.getInstance().clearAccountCallback();
        }
        if (server != null) {
            RxNVNetworkMockInterceptor.instance().mock(false, false);
            NVGlobal.setDebug(false);
            server.stop();
            // the product environment that the app's start chooses by default, for Yoda too
            EPassportSDK.getInstance().setEnv(4);
        }
        EPassportEnv.INSTANCE.setScheme(savedScheme);
        EPassportEnv.INSTANCE.setHost(savedHost);
        EPassportSDK.getInstance().setContext(savedContext);
        ThemeHolder.theme = savedTheme;
        AESUtil.key = savedKey;
    }

    /** The debug panel's net "beta" sends the sign-in screen's requests to the sign-in service's test host. */
    @Test
    public void aBetaNetSendsTheSignInToTheTestHost() throws Exception {
        // Written before init so that init reads beta from the environment storage.
        CIPStorageCenter.getInstance(app, "environment", 2).setString("net", "beta");
        new EpassportInit().init(app);
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        CompletableFuture<String> host = new CompletableFuture<>();
        // Records the host of the first password-login request and answers with an error body, so
        // the test needs the request to be sent but not a successful sign-in.
        server.route("/gw/login/password", (call, state) -> {
            host.complete(call.host);
            return "{\"error\":{\"code\":1001,\"message\":\"x\"}}".getBytes(StandardCharsets.UTF_8);
        });

        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        ((EPassportFormEditText) login.get().findViewById(R.id.pfet_input_account)).setText("demo");
        ((EPassportFormEditText) login.get().findViewById(R.id.pfet_input_password)).setText("demo123");
        // With both fields filled, the click sends the request to the route above.
        login.get().findViewById(R.id.account_login_btn).performClick();
        AppStart.idleUntil(host::isDone);
        // get cannot block long because idleUntil returned only once the future was completed;
        // entry 1 of the host table is the one the beta net must pick.
        assertEquals(EpassportHosts.hosts[1], host.get(1, TimeUnit.SECONDS));
    }

    @Test
    public void installsTheSdkWithTheAppsThemeAndKeepsOneSeedPerInstall() {
        new EpassportInit().init(app);

        // assertSame: the SDK must hold this exact Application object, not just an equal one.
        assertSame(app, EPassportSDK.getInstance().getContext());
        assertEquals(R.style.AppThemeActionBar, ThemeHolder.theme.getStyleRes());
        assertEquals(new MerApplication.EpassportEnv().getAppKey(), AccountGlobal.INSTANCE.getAccountParams().getAppKey());
        String seed = AESUtil.key;
        assertFalse(seed.isEmpty());

        // a second start of the app finds the same seed, so passwords saved before still open
        String saved = AESUtil.encrypt(seed, "demo123");
        // Clearing the in-memory key shows that the next init reads the seed back rather than
        // keeping the old value.
        AESUtil.key = null;
        new EpassportInit().init(app);
        assertEquals(seed, AESUtil.key);
        // Decrypting with the reloaded key must give back the plain text saved under the first
        // key.
        assertEquals("demo123", AESUtil.decrypt(AESUtil.key, saved));
    }
}
