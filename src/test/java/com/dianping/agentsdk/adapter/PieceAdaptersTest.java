/*
 * Registers a test agent under a fixed key, hosts it on a Shield page built from that key, lays
 * out the page's RecyclerView by hand, and checks the order of headers, rows and footers and the
 * positions that taps report. ListAgent supplies the cell and records taps, Page turns the key
 * into the page's single agent group, and PageActivity hosts Page. setUp registers the agent
 * before a page is built, and tearDown removes it through reflection because the registry is a
 * process-wide singleton.
 */
package com.dianping.agentsdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.fragment.AgentManagerFragment;
import com.dianping.agentsdk.framework.CellProvider;
import com.dianping.agentsdk.framework.ItemClickProvider;
import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.SectionProvider;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.AgentRegisterKey;
import com.dianping.shield.AgentsRegisterMapping;
import com.dianping.shield.ShieldActivity;
import com.dianping.shield.framework.ShieldConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * A Shield page lays an agent's cell out through the piece adapters for what the cell provides: a
 * section header before its section's rows and a footer after them, and a tap on a row reported
 * to the cell as the row's own (section, row), headers not counted.
 */
@RunWith(RobolectricTestRunner.class)
public class PieceAdaptersTest {

    /**
     * Shared by setUp's registration, Page's config, tearDown's removal and the tests' findAgent
     * lookups.
     */
    private static final String KEY = "piece_adapters_test";

    /** Two sections of 2 and 1 rows; a header before section 0 and a footer after section 1. */
    public static class ListAgent extends HoloAgent implements SectionProvider, CellProvider, ItemClickProvider {
        /**
         * Each tap is appended as "section/row" in the order it arrives, so a test can compare the
         * whole list as one string.
         */
        final ArrayList<String> taps = new ArrayList<>();

        public ListAgent(Fragment fragment, ModuleInterface bridge, PageContainerInterface<?> pageContainer) {
            super(fragment, bridge, pageContainer);
        }

        /**
         * Returning the agent itself makes the section and header/footer methods below the cell's
         * interface.
         */
        @Override public SectionProvider getSectionCellInterface() { return this; }

        /**
         * Rows, headers and footers are all full-width TextViews 60 px tall; five of them take 300
         * px, which fits the 800 px AT_MOST layout, so every one is bound as a child.
         */
        private static View text(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
            return view;
        }

        /**
         * Two rows in section 0 and one in section 1 give three rows; with one header and one
         * footer the list holds five children.
         */
        @Override public int getSectionCount() { return 2; }
        @Override public int getRowCount(int section) { return section == 0 ? 2 : 1; }
        /**
         * One view type everywhere; the text set in updateView is what lets the test tell
         * positions apart.
         */
        @Override public int getViewType(int section, int row) { return 0; }
        @Override public int getViewTypeCount() { return 1; }
        @Override public View onCreateView(ViewGroup parent, int viewType) { return text(parent); }
        @Override public void updateView(View view, int section, int row, ViewGroup parent) { ((TextView) view).setText("row " + section + "/" + row); }

        /**
         * The header comes only before section 0 and the footer only after section 1, which gives
         * header 0, row 0/0, row 0/1, row 1/0, footer 1.
         */
        @Override public boolean hasHeaderForSection(int section) { return section == 0; }
        @Override public boolean hasFooterForSection(int section) { return section == 1; }
        @Override public int getHeaderViewType(int section) { return 0; }
        @Override public int getHeaderViewTypeCount() { return 1; }
        @Override public int getFooterViewType(int section) { return 0; }
        @Override public int getFooterViewTypeCount() { return 1; }
        @Override public View onCreateHeaderView(ViewGroup parent, int headerViewType) { return text(parent); }
        @Override public View onCreateFooterView(ViewGroup parent, int footerViewType) { return text(parent); }
        @Override public void updateHeaderView(View view, int section, ViewGroup parent) { ((TextView) view).setText("header " + section); }
        @Override public void updateFooterView(View view, int section, ViewGroup parent) { ((TextView) view).setText("footer " + section); }
        @Override public boolean hasTopDividerForHeader(int section) { return false; }
        @Override public boolean hasBottomDividerForHeader(int section) { return true; }
        @Override public boolean hasBottomDividerForFooter(int section) { return false; }
        @Override public float getHeaderDividerOffset(int section) { return 0; }
        @Override public float getFooterDividerOffset(int section) { return -1; }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            // A new listener on each call; it records the section and row that the page passes in,
            // so the test sees exactly what a cell receives.
            return new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int section, int row) {
                    taps.add(section + "/" + row);
                }
            };
        }
    }

    /**
     * Page's default config is a single list entry whose shouldShow is always true and whose group
     * config is KEY's parsed config.
     */
    public static class Page extends AgentManagerFragment {
        @Override
        protected ArrayList<AgentListConfig> generaterDefaultConfigAgentList() {
            // Parses a config of one group holding only KEY; the result is computed once, and the
            // anonymous AgentListConfig returns that same object on every call.
            final ArrayList<ArrayList<ShieldConfigInfo>> config =
                    AgentConfigParser.getShieldConfig(Collections.singletonList(new ArrayList<>(Collections.singletonList(KEY))));
            ArrayList<AgentListConfig> list = new ArrayList<AgentListConfig>();
            list.add(new AgentListConfig() {
                @Override
                public boolean shouldShow() {
                    return true;
                }

                @Override
                public ArrayList<ArrayList<ShieldConfigInfo>> getAgentGroupConfig() {
                    return config;
                }
            });
            return list;
        }
    }

    /**
     * The tests look the fragment up by the tag "fragment", which they expect ShieldActivity to
     * give the one returned here.
     */
    public static class PageActivity extends ShieldActivity {
        @Override
        protected Fragment getFragment() {
            return new Page();
        }
    }

    /**
     * Depth-first search that returns the first RecyclerView in the tree, or null if there is
     * none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Before
    public void setUp() {
        // Runs before each test builds its page, so the agent is already registered when Page's
        // config names KEY.
        AgentsRegisterMapping.getInstance().registerAgent(KEY, ListAgent.class);
    }

    @After
    public void tearDown() throws Exception {
        // Opens the singleton's private agentMap and removes the entry under an AgentRegisterKey
        // built from KEY, which relies on that key type's equality; without this the test agent
        // stays registered for later tests in the process.
        Field field = AgentsRegisterMapping.class.getDeclaredField("agentMap");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(AgentsRegisterMapping.getInstance())).remove(new AgentRegisterKey(KEY));
    }

    @Test
    public void headersFootersAndTapsOfAnAgentsCell() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        // Idles the main looper so work the page posted while starting runs before the fragment
        // and agent are looked up.
        ShadowLooper.idleMainLooper();
        Page page = (Page) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        ListAgent agent = (ListAgent) page.findAgent(KEY);
        RecyclerView list = findList(page.getView());
        // Robolectric does no real layout pass here, so the list is measured at 480 px wide and at
        // most 800 px tall and laid out by hand; that binds all five children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());

        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals("[header 0, row 0/0, row 0/1, row 1/0, footer 1]", shown.toString());

        // Child 0 is the header and has no listener. Children 2 and 3 are row 0/1 and row 1/0, and
        // their taps must arrive as 0/1 and 1/0: the list position minus the one header.
        assertFalse(list.getChildAt(0).hasOnClickListeners());
        list.getChildAt(2).performClick();
        list.getChildAt(3).performClick();
        assertEquals("[0/1, 1/0]", agent.taps.toString());
    }

    /**
     * Detaching and re-attaching the fragment destroys its view and makes a new one, which must
     * again hold a list with all five children.
     */
    @Test
    public void aPageWhoseViewIsMadeAgainShowsItsAgentsCellAgain() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Page page = (Page) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        // commitNow runs each transaction synchronously, so the view is torn down and rebuilt
        // before the looper is idled.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        ShadowLooper.idleMainLooper();

        RecyclerView list = findList(page.getView());
        assertNotNull(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        assertEquals(5, list.getChildCount());
    }
}
