package com.dianping.activity;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dianping.android_jla_live_dppos.R;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.LiveAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.uihelper.RedPacketUIHelper;
import com.dianping.utils.LoginManager;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop's live stream as its anchor sees it (dpmer://livepublisher): the screen signs in to the
 * live-room IM with the shop account and joins its chat room, and ending the live reports it to
 * the merchant API stand-in and shows the summary.
 */
@RunWith(RobolectricTestRunner.class)
public class DPLivePublisherActivityTest {

    /**
     * The local merchant API the app is pointed at for the whole test; tearDown stops it.
     */
    private MerchantApiServer server;
    /**
     * Live rooms as LiveAnswers records them, keyed by live id; tests read room 7, the liveid in
     * the URL, to see what the screen sent.
     */
    private Map<Long, LiveAnswers.Room> rooms;
    /**
     * Kept so that tearDown drives this same activity through pause, stop and destroy.
     */
    private ActivityController<DPLivePublisherActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        rooms = server.answers(LiveAnswers.class);
        // Shop 1001, shop account 5001 and edper token-live make up the signed-in account the
        // screen uses for its IM sign-in and API calls.
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", 1001).putInt("ShopAccountId", 5001).putString("Edper", "token-live").generate());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://livepublisher?liveid=7&chatroomid=9001"
                + "&livename=%E5%BA%97%E9%93%BA%E7%9B%B4%E6%92%AD&pushurl=rtmp%3A%2F%2F127.0.0.1%2Flive%2F7"
                + "&endtime=2099-01-01%2000%3A00"));
        // Resolving through the package manager checks that the manifest routes this URL to the
        // activity, not only that the class can be built.
        assertEquals(DPLivePublisherActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        controller = Robolectric.buildActivity(DPLivePublisherActivity.class, intent).setup();
    }

    @After
    public void tearDown() throws Exception {
        // a sent red packet's countdown runs on past the screen
        ReflectionHelpers.<ScheduledExecutorService>getField(controller.get().mRedPacketUIHelper, "scheduledExecutorService").shutdownNow();
        // leaving the screen quits the room and logs the IM out (one SDK, one LoginManager a run)
        controller.pause().stop().destroy();
        waitFor(() -> !LoginManager.getInstance(DPApplication.instance()).checkConnected());
        DPApplication.instance().accountService().logout();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    /**
     * Polls the condition every 10 ms and idles the main looper between checks so that posted
     * callbacks run. After 20 seconds it returns without failing, and the caller's own assertion
     * then reports the timeout.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // The sleep gives background threads time to deliver results before the looper is
            // idled.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theAnchorSignsInAndJoinsTheChatRoom() throws Exception {
        DPLivePublisherActivity screen = controller.get();
        TextView visitors = (TextView) screen.findViewById(R.id.live_summary);
        // The test takes the visitor label reading "1人观看" as the sign that joining the room has
        // finished, instead of waiting a fixed delay.
        waitFor(() -> "1人观看".contentEquals(visitors.getText()));

        assertTrue(LoginManager.getInstance(screen).checkConnected());
        assertEquals("1人观看", visitors.getText().toString());
    }

    @Test
    public void talkingAgainKeepsTheKeyboardOpen() throws Exception {
        DPLivePublisherActivity screen = controller.get();
        // Two taps on talk, 300 ms apart; the second tap must leave open the keyboard that the
        // first one opened.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.talk).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertTrue(shadowOf((InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void endingTheLiveShowsItsSummary() throws Exception {
        DPLivePublisherActivity screen = controller.get();
        // Back asks for confirmation instead of leaving; the positive button, labelled "结束直播",
        // ends the live.
        screen.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("结束直播", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until a fragment with the empty tag is added; the summary dialog is looked up by
        // that same tag below.
        waitFor(() -> screen.getFragmentManager().findFragmentByTag("") != null);

        DialogFragment summary = (DialogFragment) screen.getFragmentManager().findFragmentByTag("");
        assertNotNull(summary);
        assertTrue(summary.getDialog().isShowing());
        assertEquals("直播已结束", ((TextView) summary.getDialog().findViewById(R.id.textView)).getText().toString());
        assertEquals("0人", ((TextView) summary.getDialog().findViewById(R.id.live_publisher_newfollows)).getText().toString());
        // Room 7's ended map holds the parameters of the end request; no likes were made during
        // the test, so likecount is "0".
        assertEquals("0", rooms.get(7L).ended.get("likecount"));
    }

    @Test
    public void theHostSendsARedPacketOfTheCountPicked() throws Exception {
        DPLivePublisherActivity screen = controller.get();
        View redPacket = screen.findViewById(R.id.click_redbag);
        // The red-packet button becomes visible only after asynchronous loading, so the test waits
        // before clicking it.
        waitFor(() -> redPacket.getVisibility() == View.VISIBLE);
        redPacket.performClick();
        // Robolectric records the popup's start instead of running it, so the test builds
        // RedPacketPopupWindow from the captured intent. It later hands the popup's result back
        // with receiveResult.
        ShadowActivity.IntentForResult popup = shadowOf(screen).getNextStartedActivityForResult();
        RedPacketPopupWindow window = Robolectric.buildActivity(RedPacketPopupWindow.class, new Intent(popup.intent)).setup().get();
        View add = window.findViewById(R.id.widget_add_btn);
        // Two taps on add set the count the host picks; the assertions below expect a single bonus
        // of 200, with 800 left in the room's stock.
        add.performClick();
        add.performClick();
        window.findViewById(R.id.send_redbag).performClick();
        window.mConfirmDialog.getContentView().findViewById(R.id.live_red_packet_confirm_dialog_determine).performClick();
        // Delivers the popup's result code and intent to the live screen, as the system would when
        // the popup closes.
        shadowOf(screen).receiveResult(popup.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());

        LiveAnswers.Room room = rooms.get(7L);
        waitFor(() -> room.bonuses.size() == 1);
        assertEquals(200, room.bonuses.values().iterator().next().count);
        assertEquals(800, room.stockRest);
    }

    @Test
    public void theRoomsShareButtonCanBeHidden() throws Exception {
        DPLivePublisherActivity screen = controller.get();
        // enableShare is called directly on the chat-room helper, with no server input.
        screen.mChatRoomUIHelper.enableShare(false);
        assertEquals(View.GONE, screen.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void anAudienceMemberSeesASentRedPacketCountDown() throws Exception {
        DPLivePublisherActivity screen = controller.get();
        View redPacket = screen.findViewById(R.id.click_redbag);
        waitFor(() -> redPacket.getVisibility() == View.VISIBLE);
        // A second helper, with false as its third argument, plays the audience side. It is
        // attached to the same parent as the host's red-packet button, so its countdown label is
        // found in the host screen's layout.
        RedPacketUIHelper audience = new RedPacketUIHelper(screen, "7", false, (View) redPacket.getParent());
        try {
            // After the send message for bonus 3 is handled, the label is expected to read 00:59.
            audience.onAudienceGetSendRedPacketMessage("{\"bonusId\":\"3\"}");
            TextView below = (TextView) screen.findViewById(R.id.live_red_packet_icon_below_tv);
            waitFor(() -> "00:59".contentEquals(below.getText()));
            assertEquals("00:59", below.getText().toString());
        } finally {
            // This helper's executor is one that tearDown does not reach, so it is shut down here
            // even when the assertion fails.
            ReflectionHelpers.<ScheduledExecutorService>getField(audience, "scheduledExecutorService").shutdownNow();
        }
    }

    @Test
    public void anEndedLiveKeepsTheCameraOffWhenTheAnchorComesBack() throws Exception {
        DPLivePublisherActivity screen = controller.get();
        // Ends the live through the same confirmation as the summary test, then sends the screen
        // to the background and brings it back.
        screen.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().restart().resume();

        // The fields are read by reflection. A null previewView after the return means the camera
        // preview was not attached again.
        Object pusher = ReflectionHelpers.getField(screen, "mLivePusher");
        assertNull(ReflectionHelpers.getField(pusher, "previewView"));
    }
}
