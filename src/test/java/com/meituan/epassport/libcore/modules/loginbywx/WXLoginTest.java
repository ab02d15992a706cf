/*
 * Opens the app's unifylogin screen under Robolectric and taps its other-login icon. The test
 * environment has no WeChat app installed, so the SDK answers with a toast, and the test compares
 * that toast's text. setUp and tearDown wire in a MerchantApiServer as the mock server, then reset
 * the account callback and the network singletons afterwards.
 */
package com.meituan.epassport.libcore.modules.loginbywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.EpassportInstalled;
import com.dianping.merchant.main.activity.unifylogin.UnifyLoginActivityV2;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The WeChat icon of the app's sign-in screen (dpmer://unifylogin): with no WeChat app on the
 * device the SDK asks for it to be installed.
 */
@RunWith(RobolectricTestRunner.class)
public class WXLoginTest {

    @Rule
    public final EpassportInstalled epassport = new EpassportInstalled();
    private MerApplication app;
    private MerchantApiServer server;
    private ActivityController<UnifyLoginActivityV2> login;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        if (login != null) {
            // Destroys the sign-in screen, then clears the account callback and the network mock
            // state, which would otherwise carry over into later tests.
            login.pause().stop().destroy();
        }
        PluginRegistry.getInstance().clearAccountCallback();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void withoutTheWeChatAppTheIconAsksForIt() throws Exception {
        login = Robolectric.buildActivity(UnifyLoginActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://unifylogin"))).setup();
        UnifyLoginActivityV2 activity = login.get();
        // performClick works on hidden views too, so this check is what proves the icon is
        // visible.
        assertTrue(activity.findViewById(R.id.other_login_icon).isShown());
        activity.findViewById(R.id.other_login_icon).performClick();
        // ShadowToast reports null until a toast has been shown, so this waits for the first one.
        AppStart.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // The text is compared literally, so any change to the toast's wording fails this test.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }
}
