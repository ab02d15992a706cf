package com.dianping.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.ChatBriefAnswers;
import com.dianping.standin.merchantapi.HomeAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.widget.ManagerSuggestionsModule;
import com.dianping.widget.OpenCommonEntranceModule;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Map;

/**
 * The native home dashboard: its title is the signed-in shop's name and its module list is the one
 * the server keeps for the account (/merchant/index/*); the shop's unread chats show as a tip. Nothing in the app hosts this page now
 * (the home tab is the MRN page), so it is hosted here as it was: a tab of a MerchantTabActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMainFragmentTest {

    /** A tab screen with the home page as its only tab. */
    public static class HomeHostActivity extends MerchantTabActivity {
        @Override
        protected ArrayList<FragmentPage> getTabFragmentPages() {
            ArrayList<FragmentPage> pages = new ArrayList<>();
            pages.add(new FragmentPage(HomeMainFragment.class.getName(), new TabItem("首页", false, 0, 0), null, "c_8x7udnff"));
            return pages;
        }
    }

    private MerchantApiServer server;
    private ActivityController<HomeHostActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer();
        server.<Map<Integer, String[]>>answers(HomeAnswers.class).put(5001, new String[]{"MTAHomeFunctionEntryModule", "MTAHomeSuggestionModule"});
        // The app keeps the chat summary in its answer cache, so every test gives the same count.
        server.<Map<Integer, Integer>>answers(ChatBriefAnswers.class).put(1001, 3);
        server.start().useAsAppMockServer();
        MerchantApiState.Account demo = server.state().findAccount("demo");
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", server.state().openSession(demo)).generate());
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

    @Test
    public void dashboardShowsTheShopAndItsModulesFromTheServer() throws Exception {
        controller = Robolectric.buildActivity(HomeHostActivity.class).setup();
        HomeHostActivity screen = controller.get();
        TextView title = (TextView) screen.findViewById(R.id.titleText);
        ViewGroup modules = (ViewGroup) screen.findViewById(R.id.scrollContainer);

        long end = System.currentTimeMillis() + 20000;
        while ((modules.getChildCount() < 2 || title.getText().length() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("示例餐厅", title.getText().toString());
        assertEquals(2, modules.getChildCount());
        assertTrue(modules.getChildAt(0) instanceof OpenCommonEntranceModule);
        assertTrue(modules.getChildAt(1) instanceof ManagerSuggestionsModule);
    }

    @Test
    public void unreadChatsOfTheShopShowAsTheTip() throws Exception {
        controller = Robolectric.buildActivity(HomeHostActivity.class).setup();
        TextView tip = (TextView) controller.get().findViewById(R.id.tv_home_msg_tip);

        long end = System.currentTimeMillis() + 20000;
        while (tip.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("3条未读消息", tip.getText().toString());
    }
}
