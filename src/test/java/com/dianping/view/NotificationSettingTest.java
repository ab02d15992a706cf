/*
 * Tests the per-module push switches against the local merchant API server. setUp takes the set of
 * modules that the server holds as off for the push kind and this token, and adds module 6 to it.
 * The screen is opened through its dpmer URI, and the test waits for the table's two rows and
 * turns the second row on. It then presses back and pumps the looper until the activity finishes.
 * Because modulesOff is the server's own set, its being empty shows what was saved.
 */
package com.dianping.view;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.dianping.base.app.DPApplication;
import com.dianping.base.push.pushservice.PreferenceStore;
import com.dianping.dppos.R;
import com.dianping.my.widget.SingleTitleItemWithSwitch;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PushStatusAnswers;
import com.dianping.widget.TableView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications per module (dpmer://notificationsetting): the modules of this device's push
 * token are listed with their switches; when the one module that was off is switched back on,
 * leaving the screen saves that no module is off, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {

    private MerchantApiServer server;
    /**
     * The same set object the server answers from and writes to, so the test can seed it and later
     * read back what was saved.
     */
    private Set<Integer> modulesOff;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // the device's reviews are switched off on the server
        modulesOff = server.<PushStatusAnswers>answers(PushStatusAnswers.class).off("push", "token-notify");
        // Seeding module 6 as off is what makes the table's second row start switched off.
        modulesOff.add(6);
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        // The screen looks up modules for this token, which matches the key the set was taken for
        // above.
        PreferenceStore.getInstance(DPApplication.instance()).putString("pushToken", "token-notify");
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
        PreferenceStore.getInstance(DPApplication.instance()).putString("pushToken", "");
    }

    @Test
    public void switchingTheLastOffModuleOnSavesNoneOff() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://notificationsetting"));
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(NotificationSettingActivity.class.getName(), screen.activityInfo.name);
        NotificationSettingActivity settings = Robolectric.buildActivity(NotificationSettingActivity.class, intent).setup().get();

        TableView table = (TableView) settings.findViewById(R.id.setting_table);
        long end = System.currentTimeMillis() + 20000;
        // Polls every 10 ms until the table has both rows or 20 s pass; the assertion after it
        // reports a timeout.
        while (table.getChildCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, table.getChildCount());
        SingleTitleItemWithSwitch reviews = (SingleTitleItemWithSwitch) table.getChildAt(1);
        assertFalse(reviews.getSwitchView().isOpened());

        reviews.getSwitchView().performClick();
        // The switch state changes at once, before any looper idling.
        assertTrue(reviews.getSwitchView().isOpened());
        // Leaving through back is what saves; the loop waits up to 20 s for the activity to
        // finish.
        settings.onBackPressed();
        end = System.currentTimeMillis() + 20000;
        while (!settings.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(settings.isFinishing());
        // An empty set means the saved list holds no module that is off.
        assertTrue(modulesOff.isEmpty());
    }
}
