package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainFragmentTest;
import com.dianping.module.CommonEntranceAllData;
import com.dianping.module.CommonEntranceEntity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.HomeAnswers;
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
 * All functions (全部功能): the functions the home's entrance module holds for the account, grouped
 * under their group names in group order; a tap on one opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class AllCommonEntranceActivityTest {

    private MerchantApiServer server;
    private ActivityController<HomeMainFragmentTest.HomeHostActivity> home;
    private ActivityController<AllCommonEntranceActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer();
        // the home's module list: its function entrance alone
        server.<java.util.Map<Integer, String[]>>answers(HomeAnswers.class).put(5001, new String[]{"MTAHomeFunctionEntryModule"});
        server.start().useAsAppMockServer();
        MerchantApiState.Account demo = server.state().findAccount("demo");
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", demo.shopId).putInt("ShopAccountId", demo.shopAccountId)
                .putString("Edper", server.state().openSession(demo)).generate());
    }

    @After
    public void tearDown() {
        // A test that fails early may leave either screen unbuilt, hence the null checks.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
        // CommonEntranceAllData is one shared instance. Clearing its lists stops one test's loaded
        // functions from satisfying the next test's wait.
        CommonEntranceAllData.getInstance().getAllOpenData().clear();
        CommonEntranceAllData.getInstance().getAllUnOpenData().clear();
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theHomesFunctionsShowByGroupAndATapOpensOne() throws Exception {
        home = Robolectric.buildActivity(HomeMainFragmentTest.HomeHostActivity.class).setup();
        // The all-functions screen reads what the home has loaded. It is built only once the open
        // data is filled and the module request has been served.
        AppStart.idleUntil(() -> !CommonEntranceAllData.getInstance().getAllOpenData().isEmpty()
                && server.hits("/merchant/index/loadnewmodule.mp") > 0);

        controller = Robolectric.buildActivity(AllCommonEntranceActivity.class).setup();
        AllCommonEntranceActivity screen = controller.get();
        View list = screen.findViewById(R.id.sort_list);
        // demo has group buying opened; the reviews and the finance modules wait to be opened
        for (String shown : new String[]{"管理交易项目", "团购/闪惠", "待开通功能", "口碑管理", "财务管理"}) {
            ArrayList<View> found = new ArrayList<>();
            list.findViewsWithText(found, shown, View.FIND_VIEWS_WITH_TEXT);
            assertTrue("not shown: " + shown, !found.isEmpty());
        }
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, "团购/闪惠", View.FIND_VIEWS_WITH_TEXT);
        View cell = found.get(0);
        // The text view found sits inside the item. Climbing parents to the rl_item_common_enrance
        // cell reaches the view whose click the test performs.
        while (cell.getId() != R.id.rl_item_common_enrance) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        assertEquals(Uri.parse("dpmer://tuanverify"), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void aFunctionWithoutAnIconStillShowsAndOpens() throws Exception {
        home = Robolectric.buildActivity(HomeMainFragmentTest.HomeHostActivity.class).setup();
        AppStart.idleUntil(() -> !CommonEntranceAllData.getInstance().getAllOpenData().isEmpty()
                && server.hits("/merchant/index/loadnewmodule.mp") > 0);
        // Every loaded entry's icon URL is blanked before the screen is built. This checks that a
        // missing icon neither hides the function nor stops its tap from opening the link.
        for (CommonEntranceEntity entity : CommonEntranceAllData.getInstance().getAllOpenData()) {
            entity.IconUrl = "";
        }

        controller = Robolectric.buildActivity(AllCommonEntranceActivity.class).setup();
        AllCommonEntranceActivity screen = controller.get();
        ArrayList<View> found = new ArrayList<>();
        screen.findViewById(R.id.sort_list).findViewsWithText(found, "团购/闪惠", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(!found.isEmpty());
        View cell = found.get(0);
        while (cell.getId() != R.id.rl_item_common_enrance) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        assertEquals(Uri.parse("dpmer://tuanverify"), shadowOf(screen).getNextStartedActivity().getData());
    }
}
