/*
 * Tests the find contacts activity against the local merchant API server, with the app holding a
 * session for the demo account. setUp seeds the server's sales lists with one deal group and two
 * shops in two cities. The tests force a layout so list rows exist, then find rows by their text,
 * tap them and check the extras of the chat list intent that is started. One test routes the deal
 * groups one to a page. Another starts with an unknown session and retries through the error
 * notice.
 */
package com.dianping.im.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SalesListAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding an account manager: by project, the signed-in shop's deal groups, and by shop, its
 * shops city by city; a tap on either opens the managers' chat list for it.
 */
@RunWith(RobolectricTestRunner.class)
public class FindContactsTest {

    private MerchantApiServer server;
    private ActivityController<FindContacts> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        MerchantApiState.Account demo = server.state().findAccount("demo");
        // Only the session is set here, through updateEdper; the lists are loaded as demo's.
        DPApplication.instance().accountService().updateEdper(server.state().openSession(demo));
        SalesListAnswers.Lists lists = server.answers(SalesListAnswers.class);
        // One deal group, id 301, under demo; its name is the row text the tests look for.
        lists.addDealGroup(demo, 301, "双人火锅套餐", "168", "2026-01-01");
        // Demo's own shop in city 1, and a new shop 1002 added to the server in city 2.
        lists.addShop(demo, server.state().shop(demo.shopId), 1, "上海");
        lists.addShop(demo, server.state().addShop(new MerchantApiState.Shop(1002, "示例餐厅", "")), 2, "北京");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Winds the activity down before the server stops and the app signs out.
            controller.pause().stop().destroy();
        }
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void theShopFindsItsAccountManagerByProjectOrByShop() throws Exception {
        controller = Robolectric.buildActivity(FindContacts.class).setup();
        FindContacts activity = controller.get();

        final ListView deals = ((com.dianping.widget.PullToRefreshListView)
                activity.findViewById(R.id.findcontacts_content).findViewById(R.id.list)).getRefreshableView();
        // Rows are created only by a layout, so each round forces one before searching for the
        // text.
        AppStart.idleUntil(() -> {
            layout(deals);
            return row(deals, "双人火锅套餐") != null;
        });
        View deal = row(deals, "双人火锅套餐");
        // performItemClick takes the row's position from the list; the id is passed as 0.
        deals.performItemClick(deal, deals.getPositionForView(deal), 0);
        Intent chats = shadowOf(activity).getNextStartedActivity();
        assertEquals("dpmer://chatlist", chats.getDataString());
        // The deal id goes to the chat list as a string extra.
        assertEquals("301", chats.getStringExtra("dealid"));

        // The right segment switches to the by-shop lists; the idle lets the posted work run
        // before they are read.
        activity.findViewById(R.id.segment_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final ListView cities = activity.findViewById(R.id.city_list);
        final ListView shops = activity.findViewById(R.id.shop_list);
        // all cities first, then each city once
        AppStart.idleUntil(() -> cities.getAdapter().getCount() == 3 && shops.getAdapter().getCount() == 2);
        // The first shop item is a plain string: demo's shop name with a suffix.
        assertEquals("示例餐厅(总店)", shops.getAdapter().getItem(0));

        // Position 2 is the last city entry; selecting it narrows the shops to the one there.
        cities.performItemClick(null, 2, 2);
        assertEquals(1, shops.getAdapter().getCount());
        shops.performItemClick(null, 0, 0);
        chats = shadowOf(activity).getNextStartedActivity();
        // The remaining shop is 1002; its id and name go to the chat list as extras.
        assertEquals("1002", chats.getStringExtra("shopid"));
        assertEquals("示例餐厅", chats.getStringExtra("title"));
    }

    @Test
    public void theNextPageOfProjectsStartsWhereTheFirstEnded() throws Exception {
        // a server that gives the deal groups one to a page
        server.route("/gmop/sales/loaddealgroups.mp", (call, state) -> {
            // A missing start means the first page; each call returns one group with id 301 plus
            // start, ends the list once start is above 0, and gives start + 1 as the next start,
            // so the pages are start 0 and start 1.
            int start = call.param("start") == null ? 0 : Integer.parseInt(call.param("start"));
            DPObject group = new DPObject("SalesDealGroupDo").edit().putInt("DealGroupId", 301 + start)
                    .putString("DealGroupName", start == 0 ? "双人火锅套餐" : "单人午餐").generate();
            return new DPObject("SalesDealGroupList").edit().putArray("List", new DPObject[]{group})
                    .putBoolean("IsEnd", start > 0).putInt("NextStartIndex", start + 1).generate();
        });
        controller = Robolectric.buildActivity(FindContacts.class).setup();
        final ListView deals = ((com.dianping.widget.PullToRefreshListView)
                controller.get().findViewById(R.id.findcontacts_content).findViewById(R.id.list)).getRefreshableView();
        // The second page's row appears only after the list asks for start 1.
        AppStart.idleUntil(() -> {
            layout(deals);
            return row(deals, "单人午餐") != null;
        });
        // the first page is shown once
        java.util.ArrayList<View> first = new java.util.ArrayList<>();
        // Searching the whole list counts repeats; one match means the second page was appended
        // without the first being added again.
        deals.findViewsWithText(first, "双人火锅套餐", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, first.size());
    }

    @Test
    public void theShopListThatFailedLoadsWhenTheNoticeIsTapped() throws Exception {
        MerchantApiState.Account demo = server.state().findAccount("demo");
        // a session the server does not know: the lists are refused
        DPApplication.instance().accountService().updateEdper("unknown");
        controller = Robolectric.buildActivity(FindContacts.class).setup();
        FindContacts activity = controller.get();
        activity.findViewById(R.id.segment_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Waits for the error notice after the refused load.
        AppStart.idleUntil(() -> notice(activity) != null);

        // A valid session before the retry, so the retried load is accepted.
        DPApplication.instance().accountService().updateEdper(server.state().openSession(demo));
        notice(activity).performClick();
        final ListView shops = activity.findViewById(R.id.shop_list);
        // The retry shows both shops and removes the notice.
        AppStart.idleUntil(() -> shops.getAdapter().getCount() == 2 && notice(activity) == null);
    }

    /** The page's network error notice, or null. */
    private static View notice(FindContacts activity) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Searches the whole content view; an empty result means no notice is shown.
        activity.findViewById(android.R.id.content).findViewsWithText(found, "网络不给力，点击重试", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void layout(ListView list) {
        // An exact 1080 by 1920 measure and layout give the list room to create its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The shown row that holds the text, or null. */
    private static View row(ListView list, String text) {
        // Only rows that currently exist are searched; the direct child is returned, not the text
        // view, so it can be passed to performItemClick.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            child.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return child;
            }
        }
        return null;
    }
}
