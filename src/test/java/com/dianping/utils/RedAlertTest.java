/*
 * Checks RedAlertManager against news that a MerchantApiServer serves. Each test adds News entries
 * to the server's RedDotAnswers list, and reloadUntilShown reloads the manager and polls until the
 * module's dot appears. updateRedAlert then marks modules read, and checkRedAlertByModuleName
 * reports what is left. tearDown resets the manager's stored remote hash and the network
 * interception before stopping the server.
 */
package com.dianping.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.RedDotAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The red dots of the app's modules come from the server's news: a module shows its dot until it
 * is read and again when the server has a newer version; a counter module shows the sum of its
 * unread counter children.
 */
@RunWith(RobolectricTestRunner.class)
public class RedAlertTest {

    private MerchantApiServer server;
    /**
     * This is the live list the server answers from. Entries added or changed here, even after
     * being added, show up at the next reload.
     */
    private List<RedDotAnswers.News> news;
    /**
     * A suffix unique to each test instance keeps these module names from matching read marks that
     * the disk cache kept from earlier runs.
     */
    private final String run = "-" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        // the disk cache that keeps what was read; the app's start opens it (ImageManagerInit, PicassoInit)
        com.dianping.cache.DPCache.init(RuntimeEnvironment.getApplication());
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        news = server.answers(RedDotAnswers.class);
    }

    @After
    public void tearDown() {
        RedAlertManager.getInstance().resetDbRemoteRedAlertHash();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aDotShowsUntilReadAndAgainForNewerNews() throws Exception {
        String orders = "订单" + run;
        RedDotAnswers.News n = new RedDotAnswers.News(orders, "3", 1, "");
        news.add(n);
        assertEquals("3", reloadUntilShown(orders).getString("Version"));

        // Marking the module read at version 3 hides its dot, so the check returns null.
        RedAlertManager.getInstance().updateRedAlert(orders);
        assertNull(RedAlertManager.getInstance().checkRedAlertByModuleName(orders));

        // The version changes in place on the entry the server already holds. The next reload sees
        // version 4, which is newer than the one read, and the dot returns.
        n.version = "4";
        assertEquals("4", reloadUntilShown(orders).getString("Version"));
    }

    @Test
    public void aCounterShowsTheSumOfItsUnreadChildren() throws Exception {
        String parent = "经营" + run;
        String reviews = "评价" + run;
        String refunds = "退款" + run;
        news.add(new RedDotAnswers.News(reviews, "1", 4, "2"));
        news.add(new RedDotAnswers.News(refunds, "1", 4, "5"));
        news.add(new RedDotAnswers.News(parent, "1", 4, "0", reviews, refunds));
        // The parent's own content is 0, so the 7 comes from its children: 2 from reviews plus 5
        // from refunds.
        assertEquals("7", reloadUntilShown(parent).getString("Content"));

        RedAlertManager.getInstance().updateRedAlert(reviews);
        // With reviews read, only refunds still counts: 0 + 5 = 5.
        assertEquals("5", RedAlertManager.getInstance().checkRedAlertByModuleName(parent).getString("Content"));
        RedAlertManager.getInstance().updateRedAlert(refunds);
        // With every child read, the parent has no dot at all rather than a dot showing 0.
        assertNull(RedAlertManager.getInstance().checkRedAlertByModuleName(parent));
    }

    @Test
    public void theMessageCentreCountsAChildThatTheAnswerListsAfterTheEnvelope() throws Exception {
        // These names have no run suffix. The expected 5 can only be the envelope's 3 plus 客户沟通's
        // 2, so the envelope's count is included even though the parent lists only 通知 and 客户沟通 as
        // children.
        news.add(new RedDotAnswers.News("消息中心", "1", 4, "0", "通知", "客户沟通"));
        news.add(new RedDotAnswers.News("信封", "1", 4, "3"));
        news.add(new RedDotAnswers.News("客户沟通", "1", 4, "2"));
        assertEquals("5", reloadUntilShown("消息中心").getString("Content"));
    }

    /**
     * The reload answers asynchronously, so this polls for up to 20 seconds, draining the main
     * looper every 20 ms, until the module's dot exists. The assert message names the module when
     * the dot never appears.
     */
    private static DPObject reloadUntilShown(String module) throws InterruptedException {
        RedAlertManager.getInstance().reloadRedAlertInfo();
        DPObject dot;
        long end = System.currentTimeMillis() + 20000;
        while ((dot = RedAlertManager.getInstance().checkRedAlertByModuleName(module)) == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the dot of " + module, dot);
        return dot;
    }
}
