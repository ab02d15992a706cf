/*
 * Tests the voice-alert switches the same way as the push screen, but for the sound kind and the
 * token-sound token. setUp seeds module 2 as off in the server's set, so the table shows two rows,
 * the first on and the second off. The test switches the first row off, presses back and pumps the
 * looper until the activity finishes. runFor is the waiting loop used for the table.
 */
package com.dianping.view;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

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

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice alerts per module (dpmer://soundsetting): the screen lists the modules of this device's
 * push token with their switches; after one is switched off, leaving the screen saves every
 * module that is now off, and the screen closes once the server took it.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingTest {

    private MerchantApiServer server;
    /**
     * The live set the server answers from and updates, used both to seed the starting state and
     * to read the saved one.
     */
    private Set<Integer> modulesOff;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // the device's cashier alerts are switched off on the server
        modulesOff = server.<PushStatusAnswers>answers(PushStatusAnswers.class).off("sound", "token-sound");
        // With module 2 off, the table's second row starts off and the first row starts on.
        modulesOff.add(2);
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        PreferenceStore.getInstance(DPApplication.instance()).putString("pushToken", "token-sound");
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
        PreferenceStore.getInstance(DPApplication.instance()).putString("pushToken", "");
    }

    /**
     * Pumps the main looper every 10 ms until the table has at least rows children or millis pass.
     * A null table makes it wait the full time, so it also serves as a plain timed wait.
     */
    private static void runFor(long millis, TableView table, int rows) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && (table == null || table.getChildCount() < rows)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void switchingAModuleOffIsSavedWhenLeaving() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://soundsetting"));
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(SoundSettingActivity.class.getName(), screen.activityInfo.name);
        SoundSettingActivity sound = Robolectric.buildActivity(SoundSettingActivity.class, intent).setup().get();

        TableView table = (TableView) sound.findViewById(R.id.sound_setting_table);
        // 20 s is only the upper bound; the wait ends as soon as both rows exist.
        runFor(20000, table, 2);
        assertEquals(2, table.getChildCount());
        assertEquals(View.VISIBLE, table.getVisibility());
        SingleTitleItemWithSwitch takeout = (SingleTitleItemWithSwitch) table.getChildAt(0);
        assertTrue(takeout.getSwitchView().isOpened());
        assertFalse(((SingleTitleItemWithSwitch) table.getChildAt(1)).getSwitchView().isOpened());

        // After this click, neither row is on.
        takeout.getSwitchView().performClick();
        assertFalse(takeout.getSwitchView().isOpened());
        // Back sends the save, and the screen closes only once the server has taken it, so the
        // loop waits on isFinishing for up to 20 s.
        sound.onBackPressed();
        long end = System.currentTimeMillis() + 20000;
        while (!sound.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(sound.isFinishing());
        // The first row's module 1 is now off beside the seeded 2, so the saved set is {1, 2};
        // HashSet equality ignores order.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), modulesOff);
    }
}
