package com.meituan.fd.xiaodai.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.fd.xiaodai.adapter.jla.ui.XDH5TitleBar;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.jla.XDComponent;
import com.meituan.fd.xiaodai.ocr.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

/**
 * The loan site as the sign-in opens it after signing in (loanapp://loan.example/app_index?url=),
 * with the loan component set up by its own init: the page loads in the app's KNB container under
 * the loan's title bar, and the site's sign-in and sign-out links go to the loan's sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaodaiSiteTest {
    private MerchantApiServer server;
    private ActivityController<MerchantActivity> opened;

    @Before
    public void setUp() throws Exception {
        server = new MerchantApiServer().start();
        Application app = RuntimeEnvironment.getApplication();
        ApiClient.getInstance().init(app);
        ApiClient.getInstance().setCurrentUrl(server.baseUrl());
        XDComponent.init(app);
    }

    @After
    public void tearDown() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        // ApiClient is a singleton, and its adapter is cleared so that later tests start without
        // one.
        ApiClient.getInstance().setAdapter(null);
        server.stop();
    }

    private MerchantActivity openSite(String page) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("loanapp://loan.example/app_index?url=" + URLEncoder.encode(page)));
        intent.setPackage(app.getPackageName());
        // Setting the package and resolving the intent checks the manifest's routing, not just the
        // activity itself.
        assertEquals(MerchantActivity.class.getName(), intent.resolveActivity(app.getPackageManager()).getClassName());
        opened = Robolectric.buildActivity(MerchantActivity.class, intent).setup();
        return opened.get();
    }

    private static boolean follow(MerchantActivity site, String url) {
        WebView page = site.findViewById(R.id.layout_webview);
        // A true return means the client handled the URL itself instead of letting the WebView
        // load it.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    @Test
    public void theSiteOpensInTheKnbPageAndItsSignInLinkOpensTheLoanSignIn() {
        String home = server.baseUrl() + "/loan/home";
        MerchantActivity site = openSite(home);

        WebView page = site.findViewById(R.id.layout_webview);
        // The loaded URL must equal the decoded parameter, which shows the link's url was
        // unwrapped intact.
        assertEquals(home, shadowOf(page).getLastLoadedUrl());
        assertTrue(site.findViewById(R.id.web_title_bar) != null
                && ((android.view.ViewGroup) site.findViewById(R.id.web_title_bar)).getChildAt(0) instanceof XDH5TitleBar);

        // The mobile query parameter must reach the sign-in as its "phone" extra: 13800138000 in,
        // 13800138000 out.
        assertTrue(follow(site, server.baseUrl() + "/login?mobile=13800138000&returnUrl=%2Floan%2Fapply"));
        Intent login = shadowOf(site).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.resolveActivity(site.getPackageManager()).getClassName());
        assertEquals("13800138000", login.getStringExtra("phone"));
        // The site finishes itself after handing off to the sign-in.
        assertTrue(site.isFinishing());
    }

    @Test
    public void signingOutForgetsThePhoneAndOpensTheSignInWithIt() {
        MerchantActivity site = openSite(server.baseUrl() + "/loan/home");
        // commit writes synchronously, so the phone is stored before the logout link is followed.
        site.getSharedPreferences("XIAODAI_USER_INFO_PRE", Context.MODE_PRIVATE).edit()
                .putString("USER_INFO_MOBILE_KEY", "13900139000").commit();

        assertTrue(follow(site, server.baseUrl() + "/logout"));
        // The stored phone is passed to the sign-in and then removed from the preferences.
        assertEquals("13900139000", shadowOf(site).getNextStartedActivity().getStringExtra("phone"));
        assertNull(site.getSharedPreferences("XIAODAI_USER_INFO_PRE", Context.MODE_PRIVATE)
                .getString("USER_INFO_MOBILE_KEY", null));
        assertTrue(site.isFinishing());
    }
}
