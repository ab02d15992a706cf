/*
 * TwoTabScreen gives the tab base its tab adapter and pager adapter, and the base builds its row
 * and pager from them during setup(). The static pages count lets a test pick the number of pages
 * before the screen exists. tearDown puts it back to 2 and logs out. Each tap test checks three
 * things: the pager's current item, the positions handed to onTabChanged, and each tab title's
 * text colour.
 */
package com.dianping.base.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.base.entity.TabAdapter;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A tab screen on the merchant tab base (the dish-ordering screen's base): a row of tabs over a
 * pager, the first tab picked when it opens; tapping another tab turns the pager to its page and
 * tells the screen, and the picked tab's title takes the selected colour. A screen whose tabs and
 * pages differ in number closes.
 */
@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

    /** Two tabs over two pages, built as OrderDishActivity builds its own. */
    public static class TwoTabScreen extends ZeusFragmentTabActivity {
        /**
         * This is static because the activity instance is created inside buildActivity, after the
         * test body has set it. Because it is static, it outlives a test and must be reset in
         * tearDown.
         */
        static int pages = 2;
        /**
         * Holds the positions onTabChanged receives, in call order.
         */
        final List<Integer> changes = new ArrayList<>();
        private TabAdapter tabAdapter;
        private FragmentStatePagerAdapter pagerAdapter;

        @Override
        public TabAdapter getTabAdapter() {
            // The adapter is built once and cached, so titleColor reads the same item views the
            // screen shows; a fresh adapter on each call would hand back unattached views.
            if (tabAdapter == null) {
                List<TabItem> items = new ArrayList<>();
                items.add(new TabItem("订单", false, R.drawable.no_pic, R.drawable.no_pic));
                items.add(new TabItem("菜单", false, R.drawable.no_pic, R.drawable.no_pic));
                // The adapter is bound to the tab row that the base's getTabView() returns.
                tabAdapter = new TabAdapter(this, getTabView(), items);
            }
            return tabAdapter;
        }

        @Override
        public FragmentStatePagerAdapter getViewPagerAdapter() {
            // Cached for the same reason: the pager must keep the one adapter it was given.
            if (pagerAdapter == null) {
                pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        // Each page is an empty fragment, since only paging is checked.
                        return new Fragment();
                    }

                    @Override
                    public int getCount() {
                        // pages is read at call time, so setting it to 1 before build yields one
                        // page against the two tabs.
                        return pages;
                    }
                };
            }
            return pagerAdapter;
        }

        @Override
        protected void onTabChanged(int position) {
            changes.add(position);
        }
    }

    @Before
    public void setUp() {
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        TwoTabScreen.pages = 2;
        DPApplication.instance().accountService().logout();
    }

    private static int titleColor(TwoTabScreen screen, int tab) {
        // Reads the current colour of the title inside a tab's item view.
        return ((TextView) screen.getTabAdapter().getItemView(tab).findViewById(R.id.tabTitle)).getCurrentTextColor();
    }

    @Test
    public void tappingATabTurnsThePagerToItsPage() {
        TwoTabScreen screen = Robolectric.buildActivity(TwoTabScreen.class).setup().get();
        int selected = screen.getResources().getColor(R.color.tab_title_text_color);

        assertFalse(screen.isFinishing());
        assertEquals(2, screen.getTabView().getSize());
        assertEquals(0, screen.getViewPager().getCurrentItem());
        assertEquals(selected, titleColor(screen, 0));

        screen.getTabAdapter().getItemView(1).performClick();

        assertEquals(1, screen.getViewPager().getCurrentItem());
        // Only the last entry is checked, so any calls made while the screen opened do not affect
        // the result.
        assertEquals(1, (int) screen.changes.get(screen.changes.size() - 1));
        assertEquals(selected, titleColor(screen, 1));
        assertTrue(titleColor(screen, 0) != selected);
    }

    @Test
    public void screenWithMoreTabsThanPagesCloses() {
        // One page against two tabs: a count mismatch that the screen must answer by finishing.
        TwoTabScreen.pages = 1;

        TwoTabScreen screen = Robolectric.buildActivity(TwoTabScreen.class).setup().get();

        assertTrue(screen.isFinishing());
    }
}
