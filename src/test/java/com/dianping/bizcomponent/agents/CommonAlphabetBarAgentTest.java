/*
 * Hosts a Shield page whose single config group lists the alphabet-bar agent and an unregistered
 * key. The test registers the agent in the global mapping for its own run and removes it
 * afterwards if it was not there before. After starting the activity and checking the title bar,
 * it drives the agent only through the page's white board. Putting a title list shows the bar and
 * sorts that list in place, while putting an empty list hides it. The bar has no id here, so
 * findBar walks the view tree to reach it.
 */
package com.dianping.bizcomponent.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.fragment.AgentManagerFragment;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.bizcomponent.widgets.FAlphabetBar;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.AgentRegisterKey;
import com.dianping.shield.AgentsRegisterMapping;
import com.dianping.shield.ShieldActivity;
import com.dianping.shield.entity.SectionTitleInfo;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * A Shield screen (ShieldActivity with its title bar) starts with its page. The page, configured
 * with "common_alphabet_bar" (as the biz mapping registers it), shows the index bar once section
 * titles reach its white board, sorted, and hides it when they go.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonAlphabetBarAgentTest {

    public static class Page extends AgentManagerFragment {
        @Override
        protected ArrayList<AgentListConfig> generaterDefaultConfigAgentList() {
            // "no_such_agent" has no registration, so the page must skip it, and the test later
            // expects findAgent to return null for it.
            ArrayList<String> keys = new ArrayList<String>(Arrays.asList("common_alphabet_bar", "no_such_agent"));
            // getShieldConfig takes a list of groups, each a list of keys, and singletonList makes
            // one group that holds both keys.
            final ArrayList<ArrayList<ShieldConfigInfo>> config =
                    AgentConfigParser.getShieldConfig(Collections.singletonList(keys));
            ArrayList<AgentListConfig> list = new ArrayList<AgentListConfig>();
            list.add(new AgentListConfig() {
                @Override
                public boolean shouldShow() {
                    // The group is always shown, so its agents load unconditionally.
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

    /** A merchant Shield screen with the Shield title bar, hosting the page. */
    public static class PageActivity extends ShieldActivity {
        @Override
        protected Fragment getFragment() {
            return new Page();
        }

        @Override
        protected boolean enableShieldTitleBar() {
            return true;
        }
    }

    /**
     * A depth-first search that returns the first FAlphabetBar it meets, or null when there is
     * none. A null view also yields null.
     */
    private static FAlphabetBar findBar(View view) {
        if (view instanceof FAlphabetBar) {
            return (FAlphabetBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FAlphabetBar bar = findBar(((ViewGroup) view).getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    /**
     * Records whether the key was registered before the test, so tearDown removes only what setUp
     * added.
     */
    private boolean wasRegistered;

    @Before
    public void setUp() {
        wasRegistered = AgentsRegisterMapping.getInstance().getGlobalAgentMap().containsKey(new AgentRegisterKey("common_alphabet_bar"));
        AgentsRegisterMapping.getInstance().registerAgent("common_alphabet_bar", CommonAlphabetBarAgent.class);
    }

    @After
    public void tearDown() throws Exception {
        if (!wasRegistered) {
            // The entry is removed through the private field "agentMap" by reflection. If that
            // field is renamed, teardown fails with NoSuchFieldException.
            Field field = AgentsRegisterMapping.class.getDeclaredField("agentMap");
            field.setAccessible(true);
            ((Map<?, ?>) field.get(AgentsRegisterMapping.getInstance())).remove(new AgentRegisterKey("common_alphabet_bar"));
        }
    }

    @Test
    public void sectionTitlesShowTheIndexBarInOrder() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        // Drains posted tasks so that the fragment and its agents are attached before they are
        // looked up.
        ShadowLooper.idleMainLooper();
        // The activity adds the page under the tag "fragment".
        Page page = (Page) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        activity.setBarTitle("Shops");
        assertEquals("Shops", activity.getScTitleBar().getBarTitle());
        // A title bar container that has a parent shows that enableShieldTitleBar took effect.
        assertTrue(activity.getTitleBarContainer().getParent() != null);

        assertTrue(page.findAgent("common_alphabet_bar") instanceof CommonAlphabetBarAgent);
        assertEquals(null, page.findAgent("no_such_agent"));
        FAlphabetBar bar = findBar(page.getView());
        // With no titles yet the bar is INVISIBLE. The emptied list below gives GONE, so the two
        // states are distinct.
        assertEquals(View.INVISIBLE, bar.getVisibility());

        ArrayList<SectionTitleInfo> titles = new ArrayList<SectionTitleInfo>();
        titles.add(new SectionTitleInfo("B", "page:shop_b", 0));
        titles.add(new SectionTitleInfo("A", "page:shop_a", 1));
        // Visibility is checked with no idling, so the agent reacts to the white-board put right
        // away.
        page.getWhiteBoard().put("section_title_list:", titles);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The agent sorts the very list that was put on the board, so B, A is now A, B in titles
        // itself.
        assertEquals("A", titles.get(0).sectionTitle);
        assertEquals("B", titles.get(1).sectionTitle);

        page.getWhiteBoard().put("section_title_list:", new ArrayList<SectionTitleInfo>());
        assertEquals(View.GONE, bar.getVisibility());
    }
}
