/*
 * Checks that the message centre fragment lists the groups the API server is given. A bare tab
 * activity subclass hosts the fragment as its sole page. setUp settles the app, seeds the server's
 * message-centre answers with two groups, starts the server for the app's network calls and signs
 * the app in to the demo account with a session opened on the server. tearDown undoes each of
 * these. The test waits until the adapter holds the server's rows, then reads each row's title
 * from a view the adapter builds.
 */
package com.dianping.merchant.main.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.MessageCenterAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The older message centre page: the groups of messages the server holds, one row each under its
 * title. No screen of the app hosts it now, so it is hosted here as it was: a tab of a tab screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMessageFragmentTest {

    /** A tab screen with the message centre as its only tab. */
    public static class MessageHostActivity extends MerchantTabActivity {
        @Override
        protected ArrayList<FragmentPage> getTabFragmentPages() {
            ArrayList<FragmentPage> pages = new ArrayList<>();
            // The fragment is named by its class name, so the tab activity creates it itself.
            pages.add(new FragmentPage(MainMessageFragment.class.getName(), new TabItem("消息", false, 0, 0), null));
            return pages;
        }
    }

    private MerchantApiServer server;
    private ActivityController<MessageHostActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer();
        // Groups go into the answers before the server starts and before the screen is built, so
        // the page's first load finds both.
        List<MessageCenterAnswers.Group> groups = server.answers(MessageCenterAnswers.class);
        groups.add(new MessageCenterAnswers.Group("系统通知", "门店信息已更新", 1));
        groups.add(new MessageCenterAnswers.Group("订单消息", "您有一笔新订单", 2));
        server.start().useAsAppMockServer();
        MerchantApiState.Account demo = server.state().findAccount("demo");
        // Shop id, shop account id and a session opened on the server for the demo account are
        // stored as the app's account, so the page's requests carry a session the server knows.
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", server.state().openSession(demo)).generate());
    }

    @After
    public void tearDown() {
        // controller is only set once the test builds the screen; the check covers a test that
        // failed earlier.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Sign-out, mock off, debug off and server stop reverse setUp in turn, so the next test
        // starts signed out with no mock routing.
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void listsTheServersMessageGroups() throws Exception {
        controller = Robolectric.buildActivity(MessageHostActivity.class).setup();
        final ListView list = ((com.dianping.widget.PullToRefreshListView) controller.get().findViewById(R.id.list)).getRefreshableView();

        // The first item past the header views being a DPObject shows the server's rows have
        // arrived, not only header or placeholder rows.
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2
                && list.getAdapter().getItem(list.getHeaderViewsCount()) instanceof DPObject);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Only DPObject items are read, so any other rows are skipped; getView with a null
            // convertView builds a fresh row to read the title from.
            if (row instanceof DPObject) {
                titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
            }
        }
        // The order expected is the order the groups were added in setUp.
        assertEquals(java.util.Arrays.asList("系统通知", "订单消息"), titles);
    }
}
