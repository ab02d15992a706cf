package com.dianping.communication.ui;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.CommunicationInit;
import com.dianping.init.CommunicationInitTest;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.parrot.kit.commons.BellKit;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer chat list on a screen of its own (dpmer://chatuserlist) shows the list's own title
 * bar, which the home screen's chat tab leaves hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class BellUserChatListActivityTest {

    private MerchantApiServer server;
    /**
     * Holds BellKit.isDebug as it was before CommunicationInit runs, so tearDown restores this
     * process-wide flag whatever value init leaves in it.
     */
    private boolean savedDebug;
    /**
     * Null until the test builds the activity; tearDown winds the activity down only when this is
     * set.
     */
    private ActivityController<BellUserChatListActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // The account gets its token before the chat kit's init runs; tearDown logs out again.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        savedDebug = BellKit.isDebug;
        // the chat kit is set up at the app's start
        new CommunicationInit().init((MerApplication) RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy, so it does not stay alive into
            // the next test.
            controller.pause().stop().destroy();
        }
        CommunicationInitTest.undoInit();
        BellKit.isDebug = savedDebug;
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void theListsOwnTitleBarShows() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://chatuserlist"));
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Proves that the manifest routes the address to this activity, not just that the class
        // can be built directly.
        assertEquals(BellUserChatListActivity.class.getName(), screen.activityInfo.name);

        controller = Robolectric.buildActivity(BellUserChatListActivity.class, intent).setup();
        // Runs work posted to the main thread, so views shown or hidden after setup reach their
        // final visibility before the check.
        shadowOf(Looper.getMainLooper()).idle();

        View list = controller.get().findViewById(R.id.actRoot);
        assertEquals(View.VISIBLE, list.findViewById(R.id.title_bar).getVisibility());
    }
}
