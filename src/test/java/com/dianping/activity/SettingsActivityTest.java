package com.dianping.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dianping.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.screenrecord.service.FeedBackService;
import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.SettingAnswers;
import com.dianping.widget.view.NovaBasicSingleItem;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings (dpmer://setting, from the "my" page): the rows show under their titles, a row's tap
 * opens its screen, and the server's config and row descriptions shape the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Started fresh in each setUp and stopped in tearDown; a test seeds its answers before opening
     * the screen, because the screen asks for them while it opens.
     */
    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Opens a session for the server's "demo" account and hands it to the account service, so
        // the screen opens as a signed-in user; tearDown logs out again.
        DPApplication.instance().accountService().updateEdper(server.state().openSession(server.state().findAccount("demo")));
    }

    @After
    public void tearDown() {
        // These flags and the overlay permission are process-wide under Robolectric, so each is
        // reset here; left set, they would carry into whichever test runs next.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        RecordUtils.setRecording(false);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        DPApplication.instance().accountService().logout();
    }

    /**
     * Resolves the link first and asserts it lands on SettingsActivity, so the manifest mapping is
     * checked too; then builds the activity from that same intent and takes it through setup.
     */
    private SettingsActivity open() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://setting"));
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(SettingsActivity.class.getName(), screen.activityInfo.name);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Checks done, then sleeps 10 ms and idles the main looper, until done is true or millis have
     * passed; with 5000 that is at most about 500 rounds. It never fails by itself, so callers
     * assert afterwards.
     */
    private static void waitFor(long millis, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Robolectric's main looper runs posted tasks only when idled, so without this, work
            // posted from other threads never reaches the views.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Checks the titles of the about and notification rows and that the print row is visible, then
     * taps about. performClick runs synchronously, so the started intent is already recorded by
     * the shadow without idling.
     */
    @Test
    public void rowsShowAndAboutOpensTheAboutScreen() throws Exception {
        SettingsActivity settings = open();
        assertFalse(settings.isFinishing());

        NovaBasicSingleItem about = (NovaBasicSingleItem) settings.findViewById(R.id.about);
        assertEquals("关于点评管家", about.getTitle().toString());
        assertEquals("通知设置", ((NovaBasicSingleItem) settings.findViewById(R.id.notification)).getTitle().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.print).getVisibility());

        about.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Uri.parse("dpmer://about"), next.getData());
        ResolveInfo screen = settings.getPackageManager().resolveActivity(next, 0);
        assertEquals(AboutActivity.class.getName(), screen.activityInfo.name);
    }

    /**
     * Overlay permission is granted before the screen opens. The first tap sets the recording
     * flag, turns the switch on and starts FeedBackService; the second turns the flag and the
     * switch off again.
     */
    @Test
    public void recordFeedbackSwitchStartsTheFloatingButtonAndStopsIt() throws Exception {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        SettingsActivity settings = open();
        com.dianping.widget.SwitchView feedback =
                ((com.dianping.my.widget.SingleTitleItemWithSwitch) settings.findViewById(R.id.record_feedback)).getSwitchView();

        feedback.performClick();
        assertTrue(RecordUtils.getRecording());
        assertTrue(feedback.isOpened());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FeedBackService.class.getName(), service.getComponent().getClassName());

        feedback.performClick();
        assertFalse(RecordUtils.getRecording());
        assertFalse(feedback.isOpened());
    }

    /**
     * The flag is set from the test thread without idling the main looper, and after 1.5 s the
     * switch is still off; it turns on only once waitFor drains the looper, so the switch is
     * updated from a task posted to the main thread.
     */
    @Test
    public void recordingTimerSetsTheSwitchOnTheMainThread() throws Exception {
        SettingsActivity settings = open();
        final com.dianping.widget.SwitchView feedback = settings.switchView.getSwitchView();
        RecordUtils.setRecording(true);
        Thread.sleep(1500);
        assertFalse(feedback.isOpened());
        waitFor(5000, feedback::isOpened);
        assertTrue(feedback.isOpened());
    }

    @Test
    public void serverDescriptionsFillRowsByNameAndConfigHidesSoundSetting() throws Exception {
        // The descriptions are keyed by the demo account's shop id and map row titles to
        // subtitles; the account is also listed in withoutVoice.
        SettingAnswers.Data data = server.answers(SettingAnswers.class);
        int demo = server.state().findAccount("demo").shopAccountId;
        java.util.Map<String, String> rows = new java.util.LinkedHashMap<>();
        rows.put("打印机设置", "已连接");
        rows.put("录屏反馈", "摇一摇反馈");
        // A title that matches no row must be ignored without stopping the other rows from being
        // filled.
        rows.put("没有这一行", "x");
        data.descriptions.put(demo, rows);
        data.withoutVoice.add(demo);
        final SettingsActivity settings = open();
        final NovaBasicSingleItem print = (NovaBasicSingleItem) settings.findViewById(R.id.print);
        final View sound = settings.findViewById(R.id.sound_setting);
        // Both the print subtitle and the hidden sound row come from server answers that arrive
        // asynchronously, so the test waits up to 20 s for both before asserting.
        waitFor(20000, () -> "已连接".contentEquals(print.getSubTitle()) && sound.getVisibility() == View.GONE);

        assertEquals("已连接", print.getSubTitle().toString());
        assertEquals(View.GONE, sound.getVisibility());
        // The record-feedback row's description is read from the hint text view, which is looked
        // up by id on the whole screen rather than through the row.
        android.widget.TextView hint = settings.findViewById(R.id.line_item_hint_text);
        assertEquals("摇一摇反馈", hint.getText().toString());
    }
}
