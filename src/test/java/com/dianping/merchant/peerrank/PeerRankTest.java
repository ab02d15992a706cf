/*
 * Drives the peer-ranking activity under Robolectric as a signed-in shop. setUp settles app start
 * and stores a login token, and tearDown logs out, so each test starts from a known account. The
 * test opens the activity on tab index 1 and waits until a visible web fragment reports its url
 * argument. It then clicks tab 2 and checks that the tab shown before is hidden rather than
 * removed.
 */
package com.dianping.merchant.peerrank;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dianping.base.app.DPApplication;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Peer ranking: three web tabs (shop rank, competitors, reference shops); the selectedIndex it is
 * opened with picks the tab shown, and each tab shows its own page.
 */
@RunWith(RobolectricTestRunner.class)
public class PeerRankTest {

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    /**
     * Returns the url argument of the first web fragment that is not hidden, or null while none
     * has been added; callers poll it, so null means not shown yet rather than failure.
     */
    private static String shownPage(PeerRankMainActivity ranks) {
        for (Fragment f : ranks.getSupportFragmentManager().getFragments()) {
            if (f instanceof NovaTitansFragment && !f.isHidden()) {
                return f.getArguments().getString("url");
            }
        }
        return null;
    }

    @Test
    public void theChosenTabShowsItsPage() throws Exception {
        Intent intent = new Intent(DPApplication.instance(), PeerRankMainActivity.class).putExtra("selectedIndex", 1);
        PeerRankMainActivity ranks = Robolectric.buildActivity(PeerRankMainActivity.class, intent).setup().get();
        AppStart.idleUntil(() -> shownPage(ranks) != null);
        assertEquals("https://e.merchant.example/product/app/compshoprank", shownPage(ranks));

        ranks.clickItem(2);
        // Waiting for the new page's suffix makes sure the switch has finished before the fragment
        // tagged for index 1 is looked up and checked as hidden.
        AppStart.idleUntil(() -> shownPage(ranks).endsWith("/shopreference"));
        assertTrue(ranks.getSupportFragmentManager().findFragmentByTag(ranks.getFragmentTag(1)).isHidden());
    }
}
