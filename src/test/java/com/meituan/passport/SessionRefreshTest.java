/*
 * Each test runs on Robolectric against a MerchantApiServer seeded with user 7. The test signs
 * that user in through UserCenter on a SelectCountryCodeActivity, calls UserCenterImpl.initUser,
 * and polls with AppStart.idleUntil until the token changes. tearDown undoes the shared state in
 * order: it logs out, clears the passport_sso preferences, switches the network mock interceptor
 * and NVGlobal debug off, and stops the server, so the next test starts signed out with no shared
 * token.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PassportAnswers;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.country.SelectCountryCodeActivity;
import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SsoCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The passport session (UserCenterImpl): a signed-in user whose token was not renewed for 30 days
 * trades it for a new one at the passport service, which is then kept for sharing; a token renewed
 * since is left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRefreshTest {

    private MerchantApiServer server;
    private SelectCountryCodeActivity screen;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // The server is started and made the app's mock server before the screen is built, and
        // user 7 is seeded so that the session calls below have a user to answer for.
        server = new MerchantApiServer().start().useAsAppMockServer();
        server.<PassportAnswers>answers(PassportAnswers.class).user(7, "小王", "13800000007", "secret-7");
        screen = Robolectric.buildActivity(SelectCountryCodeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        UserCenter.getInstance(screen).logout();
        // Clearing passport_sso removes the shared token written during the renewal, so a later
        // test cannot read it back through SsoCrypto.
        ContextHolder.getContext().getSharedPreferences("passport_sso", Context.MODE_PRIVATE).edit().clear().commit();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aTokenNotRenewedFor30DaysIsTradedForANewOne() throws Exception {
        PassportAnswers answers = server.answers(PassportAnswers.class);
        // The starting token is a session the server really holds open for user 7, so the server
        // can report below whether it was closed.
        String old = answers.session(7);
        User user = new User();
        user.id = 7;
        user.mobile = "13800000007";
        user.token = old;
        UserCenter.getInstance(screen).setUser(user, 200);

        UserCenterImpl.getInstance().initUser();
        // The session keeps its store in the context passport was first given.
        Context kept = ContextHolder.getContext();
        // Both conditions are needed: the token must differ from the old one, and the same value
        // must already be readable through SsoCrypto from the kept context, because the renewal
        // and the shared store can finish on different idle steps.
        AppStart.idleUntil(() -> !old.equals(UserCenter.getInstance(screen).getToken())
                && UserCenter.getInstance(screen).getToken().equals(SsoCrypto.getSsoToken(kept)));
        String renewed = UserCenter.getInstance(screen).getToken();
        // The old session must be closed at the server and the renewed one open, so a token that
        // only changed locally would fail here.
        assertFalse(answers.sessionOpen(old));
        assertTrue(answers.sessionOpen(renewed));

        // A second initUser right after the renewal must not trade again: settle drains pending
        // work, and the token and its session are expected to be unchanged.
        UserCenterImpl.getInstance().initUser();
        AppStart.settle();
        assertEquals(renewed, UserCenter.getInstance(screen).getToken());
        assertTrue(answers.sessionOpen(renewed));
    }
}
