/*
 * Robolectric tests of MarketCenterActivity against a local MerchantApiServer that setUp starts
 * and points the app at. Each test first signs in through signIn, builds the activity without an
 * intent, and polls with AppStart.idleUntil until the network answer reaches the views. tearDown
 * destroys the screen if one was built, logs out, turns the network mock and debug mode off and
 * stops the server, so no account or routing carries into other tests.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * The marketing centre: one page per group of marketing tools the server offers the account, a
 * tap on a tool opening its page; a refused request shows the error view with its retry.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketCenterActivityTest {

    private MerchantApiServer server;
    private ActivityController<MarketCenterActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    /**
     * Writes the demo account's shop ids into the app's account service, with the given session as
     * edper. The session may be one the server opened or, as in the refusal test, one it never
     * issued.
     */
    private void signIn(String session) {
        MerchantApiState.Account demo = server.state().findAccount("demo");
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", session).generate());
    }

    @Test
    public void theAccountsToolGroupsShowAsPagesAndATapOpensTheTool() throws Exception {
        // openSession issues a session that the server accepts for the demo account.
        signIn(server.state().openSession(server.state().findAccount("demo")));
        controller = Robolectric.buildActivity(MarketCenterActivity.class).setup();
        final MarketCenterActivity screen = controller.get();
        final ViewGroup pages = (ViewGroup) screen.findViewById(R.id.view_pager);
        final ArrayList<View> found = new ArrayList<>();
        // found is cleared on each round so that a match from an earlier poll cannot end the wait;
        // the wait ends once the push-to-customers text appears on any page.
        AppStart.idleUntil(() -> {
            found.clear();
            pages.findViewsWithText(found, "向到店顾客推送优惠", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // two groups; the customer radar's plan is for a shop's own account, which demo is not
        assertEquals(2, ((android.support.v4.view.ViewPager) pages).getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_error).getVisibility());
        // Cleared again so that the zero below counts only matches for "营销方案".
        found.clear();
        pages.findViewsWithText(found, "营销方案", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, found.size());

        pages.findViewsWithText(found, "精准营销", View.FIND_VIEWS_WITH_TEXT);
        View tool = found.get(0);
        // Climbs from the matched text through its parents to the row with id rl_base, which is
        // the view that takes the click.
        while (tool.getId() != R.id.rl_base) {
            tool = (View) tool.getParent();
        }
        tool.performClick();
        assertEquals(Uri.parse("dpmer://pmarketinghome"), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void aRefusedRequestShowsTheErrorView() throws Exception {
        // The server never issued this session, so it refuses the request.
        signIn("expired-session");
        controller = Robolectric.buildActivity(MarketCenterActivity.class).setup();
        final View error = controller.get().findViewById(R.id.ll_error);

        AppStart.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        // A count of 1 shows that the error view followed the first request, and that no retry has
        // been sent yet.
        assertEquals(1, server.hits("/merchant/index/marketingmodule.mp"));
    }
}
