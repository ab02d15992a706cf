/*
 * Tests the do-not-disturb screen against the local merchant API server, with an account logged in
 * and a push token stored in preferences before each test. Each test opens the screen through its
 * dpmer URI and uses loaded to wait until both time-bucket pickers show their tables. It then acts
 * on picker 0, the message window, and pumps the main looper long enough for the save to finish.
 * Finally it opens a fresh screen, so the checks read what the server returns rather than leftover
 * view state. The static helpers find rows by picker index inside the picker column, and tearDown
 * undoes the network mock, the login and the token.
 */
package com.dianping.view;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.base.push.pushservice.PreferenceStore;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.widget.DoubleTitleItemWithSwitch;
import com.dianping.widget.NumberPicker;
import com.dianping.widget.view.NewBasicSingleItem;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Do-not-disturb settings (dpmer://notificationswitch): the screen loads the message and voice
 * windows of this device's push token, switching the message one on saves the default window
 * (23:00 to 07:00) on the server, and the screen opened again shows it on with its times; an
 * end time picked in the time picker dialog is saved the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class DoNotDisturbSettingTest {

    /**
     * JUnit runs setUp before each test, so every test gets its own started server, which tearDown
     * stops.
     */
    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer();
        server.start().useAsAppMockServer();
        // The screen's requests carry this account's edper, and the token stored below names the
        // device whose windows are loaded and saved; both are reset in tearDown.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        PreferenceStore.getInstance(DPApplication.instance()).putString("pushToken", "token-dnd");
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
     * The URI is resolved first, so the test also proves the manifest maps it to this activity.
     * The activity is then built from that same intent and taken through setup.
     */
    private static DoNotDisturbModeSettingActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://notificationswitch"));
        ResolveInfo screen = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(DoNotDisturbModeSettingActivity.class.getName(), screen.activityInfo.name);
        return Robolectric.buildActivity(DoNotDisturbModeSettingActivity.class, intent).setup().get();
    }

    /** The pickers' column, once both settings have loaded (their tables show), or after 20 s. */
    private static ViewGroup loaded(DoNotDisturbModeSettingActivity screen) throws InterruptedException {
        // Each pass idles before checking, so responses queued since the last pass are handled
        // first. On timeout the column is still returned, and the caller's own assertions report
        // the failure.
        ViewGroup column = (ViewGroup) screen.findViewById(R.id.ll_time_bucket_picker_container);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (table(column, 0).getVisibility() == View.VISIBLE && table(column, 1).getVisibility() == View.VISIBLE) {
                break;
            }
            Thread.sleep(10);
        }
        return column;
    }

    /**
     * picker is the child index in the column: 0 is the message window and 1 the voice window, as
     * the class description orders them.
     */
    private static View table(ViewGroup column, int picker) {
        return column.getChildAt(picker).findViewById(R.id.time_bucket_picker_container);
    }

    private static DoubleTitleItemWithSwitch status(ViewGroup column, int picker) {
        return (DoubleTitleItemWithSwitch) column.getChildAt(picker).findViewById(R.id.time_bucket_picker_status_item);
    }

    /**
     * Unlike loaded, this has no exit condition and always waits the full time; it is used where
     * nothing on screen signals that a save has finished.
     */
    private static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The end-time row's count view holds the displayed time text.
     */
    private static String endTime(ViewGroup column, int picker) {
        NewBasicSingleItem end = (NewBasicSingleItem) column.getChildAt(picker).findViewById(R.id.time_bucket_picker_end_time_item);
        return end.getCountView().getText().toString();
    }

    @Test
    public void endTimePickedInTheDialogIsSaved() throws Exception {
        ViewGroup column = loaded(open());
        // The message window is switched on and saved first, because the end-time check relies on
        // its default 07:00 end.
        status(column, 0).getSwitchView().performClick();
        runFor(3000);
        // The first argument is the failure message, so a failure prints the actual text.
        assertTrue(endTime(column, 0), endTime(column, 0).contains("07:00"));

        column.getChildAt(0).findViewById(R.id.time_bucket_picker_end_time_item).performClick();
        // getLatestDialog returns the dialog the click just showed; the three columns are then set
        // directly instead of by scrolling.
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ((NumberPicker) picker.findViewById(R.id.date_picker)).setValue(0);
        ((NumberPicker) picker.findViewById(R.id.time_picker)).setValue(7);
        ((NumberPicker) picker.findViewById(R.id.num_picker)).setValue(30);
        // Confirming must close the dialog and send the save, and runFor then allows 3 s for it.
        picker.findViewById(R.id.confirm_button).performClick();
        assertFalse(picker.isShowing());
        runFor(3000);

        // A new screen instance reads the window back from the server, so this checks the stored
        // end time.
        ViewGroup again = loaded(open());
        assertTrue(endTime(again, 0), endTime(again, 0).contains("08:30"));
    }

    @Test
    public void switchingMessageWindowOnIsSavedAndShownNextTime() throws Exception {
        ViewGroup column = loaded(open());
        // Before any change, the message window has loaded but is switched off.
        assertEquals(View.VISIBLE, table(column, 0).getVisibility());
        assertFalse(status(column, 0).getSwitchView().isOpened());

        status(column, 0).getSwitchView().performClick();
        // A fixed 5 s wait with no exit condition, the same as runFor(5000), giving the save
        // request time to finish.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        ViewGroup again = loaded(open());
        assertTrue(status(again, 0).getSwitchView().isOpened());
        // The voice window (picker 1) must stay off, because only the message window was switched.
        assertFalse(status(again, 1).getSwitchView().isOpened());
        // The start row is read from the reopened screen, so it must be visible and its text must
        // reflect the saved window.
        NewBasicSingleItem start = (NewBasicSingleItem) again.getChildAt(0).findViewById(R.id.time_bucket_picker_start_time_item);
        TextView startTime = start.getCountView();
        assertEquals(View.VISIBLE, start.getVisibility());
        assertTrue(startTime.getText().toString(), startTime.getText().toString().contains("11:00"));
    }
}
