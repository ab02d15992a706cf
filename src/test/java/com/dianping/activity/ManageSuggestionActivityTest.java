package com.dianping.activity;

import android.content.Intent;
import android.net.Uri;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.managesuggestion.fragment.ManageSuggestionFragment;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The business advice screen (dpmer://managesuggestion) hosts its advice page in its container. */
@RunWith(RobolectricTestRunner.class)
public class ManageSuggestionActivityTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theAdvicePageOpensInTheScreensContainer() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://managesuggestion?tabIndex=1"));
        assertEquals(ManageSuggestionActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        ManageSuggestionActivity screen = Robolectric.buildActivity(ManageSuggestionActivity.class, intent).setup().get();
        AppStart.idleUntil(() -> server.hits("/mda/mapi/querytabs.mp") > 0);

        assertFalse(screen.isFinishing());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.manage_suggestion_container)
                instanceof ManageSuggestionFragment);
        assertEquals(1, server.hits("/mda/mapi/querytabs.mp"));
    }
}
