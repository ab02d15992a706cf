/*
 * Tests the mock page against a MerchantApiServer seeded with one category, one sub-category, one
 * task and one case. HttpHelper.host and PxeMockFragmentV2.postCaseUrl are both pointed at that
 * server for the test and restored afterwards. One test waits for the single category tab and its
 * task list, then taps the task and expects a toast asking for the quick-check switch first. The
 * other taps the switch with no MIS id given and expects it to stay off and show a tip.
 */
package com.meituan.android.uitool.biz.mock;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.debug.activity.DebugActivity;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MockCaseAnswers;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.uitool.PxeFunctionActivity;
import com.meituan.android.uitool.UiTool;
import com.meituan.android.uitool.UiToolTest;
import com.meituan.android.uitool.base.net.HttpHelper;
import com.meituan.android.uitool.plugin.PxeMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UI inspector's mock cases: the tool's menu opens the mock
 * page, whose tabs are the mock platform's categories and whose lists are a category's tasks (the
 * stand-in, the tool's server setting pointed at it); picking a task's case asks for the quick
 * check switch first, and the switch asks for the designer's MIS id.
 */
@RunWith(RobolectricTestRunner.class)
public class PxeMockContainerFragmentTest {

    private MerchantApiServer server;
    /**
     * Both are static settings saved before the test and written back in tearDown, so later tests
     * reach their usual servers.
     */
    private String toolServer;
    private String caseServer;

    @Before
    public void setUp() throws Exception {
        UiToolTest.signedIn();
        server = new MerchantApiServer().start();
        toolServer = HttpHelper.host;
        caseServer = PxeMockFragmentV2.postCaseUrl;
        HttpHelper.host = server.baseUrl();
        // Case posts go to the same local server under /postCase.
        PxeMockFragmentV2.postCaseUrl = server.baseUrl() + "/postCase";
        MockCaseAnswers.Store store = server.answers(MockCaseAnswers.class);
        MockCaseAnswers.Category category = new MockCaseAnswers.Category(1, "商家");
        MockCaseAnswers.Category sub = new MockCaseAnswers.Category(11, "经营");
        MockCaseAnswers.Task task = new MockCaseAnswers.Task(101, "今日营收", "dpmer://home");
        task.cases.add(new MockCaseAnswers.Case(1001, "有营收", "/mapi/revenue.bin", "{\"revenue\":\"100\"}"));
        sub.tasks.add(task);
        category.subCategories.add(sub);
        // The nesting is category, sub-category, task, case; only the top category becomes a tab.
        store.categories.add(category);
    }

    @After
    public void tearDown() {
        UiToolTest.stopTool();
        HttpHelper.host = toolServer;
        PxeMockFragmentV2.postCaseUrl = caseServer;
        server.stop();
    }

    @Test
    public void theMockPageListsEachCategorysTasksAndAsksForTheSwitchBeforeACase() throws Exception {
        PxeFunctionActivity page = openMockPage();
        TabLayout tabs = (TabLayout) page.findViewById(R.id.tabLayout);
        // The tabs fill in asynchronously from the category fetch and must end as exactly one tab
        // named after the seeded category.
        AppStart.idleUntil(() -> tabs.getTabCount() == 1 && "商家".equals(String.valueOf(tabs.getTabAt(0).getText())));

        RecyclerView tasks = (RecyclerView) page.findViewById(R.id.pxe_mock_right_list);
        // The list reaches two items for the single task; the row at position 1 holds the task.
        AppStart.idleUntil(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list by hand makes it create its row views, so
        // getChildAt(1) returns a row.
        tasks.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        tasks.layout(0, 0, 480, 800);
        View row = tasks.getChildAt(1);
        assertEquals("今日营收", ((android.widget.TextView) row.findViewById(R.id.pxe_mock_right_list_content_text)).getText().toString());
        // With the switch off, tapping the task must only show the toast.
        row.performClick();

        assertEquals("请先开启快捷验收~~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSwitchStaysOffWithoutTheMisId() throws Exception {
        PxeFunctionActivity page = openMockPage();
        SwitchCompat quickCheck = (SwitchCompat) page.findViewById(R.id.pxe_mock_switch);
        // No MIS id has been given in this test, so the click must leave the switch off and show
        // the tip string.
        quickCheck.performClick();

        assertFalse(quickCheck.isChecked());
        assertEquals(page.getString(R.string.pxe_mock_tip_open_mock_switch), ShadowToast.getTextOfLatestToast());
    }

    /** The running tool's menu item for mock cases; the tool's screen its link opens. */
    private static PxeFunctionActivity openMockPage() {
        DebugActivity debug = UiToolTest.runningTool();
        ViewGroup items = (ViewGroup) UiTool.getMenu().findViewById(R.id.menuItemContainer);
        // Menu children alternate between item and spacer, so function n sits at child index 2n.
        items.getChildAt(2 * PxeMenu.FUNCTYPE_MOCK).performClick();
        Intent next = shadowOf(debug).getNextStartedActivity();
        assertEquals("imeituan://www.meituan.com/food/pxe?functionType=" + PxeMenu.FUNCTYPE_MOCK, next.getDataString());
        return Robolectric.buildActivity(PxeFunctionActivity.class, next).setup().get();
    }
}
