/*
 * Fills the mock server's message-center groups, fires the refresh broadcast through
 * BroadcastUtils, and polls the app's recorded broadcasts until the badge intent appears. setUp
 * settles app start, starts the server and signs an account in. tearDown turns network mocking and
 * NV debug off, stops the server and logs out.
 */
package com.dianping.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dianping.app.DPApplication;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MessageCenterAnswers;
import com.dianping.utils.BroadcastUtils;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The launcher badge: the app's message-count refresh broadcast makes the manifest's badge
 * receiver ask the server for the unread count and set it on the launcher icon, at most 99.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherBadgeTest {

    private Application app;
    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.settle();
        // The server is started and set as the app's mock server; tearDown stops it and turns the
        // mocking off again.
        server = new MerchantApiServer().start().useAsAppMockServer();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void aCountRefreshSetsTheUnreadCountOnTheIconCappedAt99() throws Exception {
        List<MessageCenterAnswers.Group> groups = server.answers(MessageCenterAnswers.class);
        groups.add(new MessageCenterAnswers.Group("系统消息", "第1条", 7));
        // The unread counts 7 and 150 pass 99 whether they are summed (157) or taken singly, so an
        // expected value of 99 can only come from the cap.
        groups.add(new MessageCenterAnswers.Group("订单消息", "新订单", 150));

        BroadcastUtils.sendBroadcast(app, "com.dianping.dppos.main.msgCountRefresh", null);
        // The refresh and the server round trip finish later, so the test polls until the badge
        // broadcast has been recorded.
        AppStart.idleUntil(() -> badge() != null);

        // The default of -1 tells a missing extra apart from a count of zero.
        assertEquals(99, badge().getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge().getStringExtra("badge_count_package_name"));
    }

    /**
     * Idles the main looper first, so queued receivers and posted work run. It then returns the
     * first recorded BADGE_COUNT_UPDATE broadcast, or null if none has been sent yet. Both the
     * poll and each assertion call it.
     */
    private Intent badge() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }
}
