package com.dianping.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.init.CommunicationInit;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.init.CommunicationInitTest;
import com.dianping.archive.DPObject;
import com.dianping.communication.ui.fragment.BellUserChatListFragment;
import com.dianping.dppos.R;
import com.dianping.utils.DPObjectCacheUtils;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen (dpmer://home) of a signed-in shop shows its bottom tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantMainActivityTest {

    private MerchantApiServer server;
    /**
     * Set only by the test that initialises the chat kit; tearDown undoes that setup only when
     * this is true.
     */
    private boolean chatSetUp;
    private ActivityController<MerchantMainActivity> controller;
    /**
     * The value BellKit.isDebug had before CommunicationInit ran; tearDown puts it back.
     */
    private boolean savedDebug;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() throws Exception {
        // the screen (an account listener) goes, as when it is closed
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        // Overwrites the seeded tab list with null, so a later test does not start from the cached
        // tabs.
        DPObjectCacheUtils.getInstance(RuntimeEnvironment.getApplication()).put((DPObject) null, "MainTabCache");
        if (chatSetUp) {
            CommunicationInitTest.undoInit();
            BellKit.isDebug = savedDebug;
        }
        DPApplication.instance().accountService().logout();
    }

    /**
     * Checks that the URL resolves to this activity, builds it through setup and idles the main
     * looper so posted work runs before tabs are read. The controller is kept for tearDown.
     */
    private MerchantMainActivity openHome() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(MerchantMainActivity.class.getName(), screen.activityInfo.name);
        controller = Robolectric.buildActivity(MerchantMainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Builds one BottomTab record, whose ElementId repeats the name.
     */
    private static DPObject tab(String url, String name) {
        return new DPObject("BottomTab").edit().putString("Url", url).putString("Name", name)
                .putString("ElementId", name).build();
    }

    @Test
    public void theCachedTabListGivesTheChatTabAndDropsAnMrnTabOfAnotherPage() throws Exception {
        // the server's tab list, as the app cached it: a chat tab, a "my" MRN tab naming another
        // page than the native one (dropped) and a business-manage tab with no name
        DPObject config = new DPObject("MainTab").edit().putArray("BottomTabList", new DPObject[]{
                tab("dpmer://chatuserlist", "客户沟通"),
                tab("dpmer://mrn?mrn_entry=dpmer-com-mypage&mrn_component=OtherPage", "我的"),
                tab("dpmer://tabbusinessmanage", "")}).build();
        // Seeded before the screen is built, so the list is already cached when the screen is
        // created.
        DPObjectCacheUtils.getInstance(RuntimeEnvironment.getApplication()).put(config, "MainTabCache");
        // the chat kit is set up at the app's start
        savedDebug = BellKit.isDebug;
        new CommunicationInit().init((MerApplication) RuntimeEnvironment.getApplication());
        chatSetUp = true;

        MerchantMainActivity home = openHome();

        List<String> titles = new ArrayList<>();
        texts(home.getTabView(), titles);
        // The chat tab is kept and the MRN tab is dropped. The business-manage tab was given an
        // empty name, yet it shows 经营参谋, and texts skips empty text, so that title comes from the
        // app rather than from the cache.
        assertEquals("[客户沟通, 经营参谋]", titles.toString());
        // the first tab is the customer chat list
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof BellUserChatListFragment);
        View chat = home.getSupportFragmentManager().getFragments().get(0).getView();
        assertNotNull(chat.findViewById(R.id.tabLayout));
        // the home screen gives the list its bars, so the list's own title bar stays hidden
        assertEquals(View.GONE, chat.findViewById(R.id.title_bar).getVisibility());
        // the list's customer types come back before the screen goes (a late answer would reach a
        // list no longer attached)
        AppStart.idleUntil(() -> ((android.support.v4.view.ViewPager) chat.findViewById(R.id.viewPager)).getAdapter() != null);
    }

    @Test
    public void homeShowsTheDefaultTabs() {
        MerchantMainActivity home = openHome();

        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, home.getTabView().getVisibility());
        List<String> titles = new ArrayList<>();
        texts(home.getTabView(), titles);
        assertEquals("[首页, 经营参谋, 我的]", titles.toString());
        // Index 0 means the first tab, 首页, is selected on opening.
        assertEquals(0, home.getCurrentIndex());
    }

    /**
     * Depth-first walk. A visible TextView with text is recorded and not descended into; any other
     * ViewGroup is walked child by child. Visibility is checked only on TextViews, so the walk
     * still enters a hidden ViewGroup, but it skips an invisible TextView.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
