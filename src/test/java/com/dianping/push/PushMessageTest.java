/*
 * Covers three outcomes of a pass-through push. In the background it posts a notification whose
 * click goes through NotificationClickReceiver to the message's link. In front it shows a banner
 * on the current activity that opens the link when tapped. A sound named in the message plays
 * through MediaPlayer. push() sends the broadcast only to the app's package and drains the main
 * looper, so the receivers finish before the assertions run. The shadow ActivityManager's process
 * list decides whether the app counts as in the background. The two push singletons are cleared
 * around each test, and the mock server is stopped only after pending work settles.
 */
package com.dianping.push;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.merchant.main.activity.account.LoginActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PushTokenAnswers;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message the push service passes through to the app (its RECEIVE_PASS_THROUGH_MESSAGE
 * broadcast) reaches the merchant: as a notification while the app is in the background, as a
 * banner on the screen in front otherwise, and a sound named in it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private MerchantApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // Runs after AppStart.settle, so an instance made during the app's start is dropped as
        // well.
        forgetPushSingletons();
        app = RuntimeEnvironment.getApplication();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() throws Exception {
        // the arrival and open reports wait on the main thread for their answers: let them end
        // here, or the next test's start waits for them until their time-out
        AppStart.settle();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        // Cleared again so the next test's start does not find singletons holding this test's
        // context.
        forgetPushSingletons();
    }

    /** The notification helper and the push sender keep the context they were first made with. */
    private static void forgetPushSingletons() {
        ReflectionHelpers.setStaticField(MerPushNotificationHelper.class, "notificationHelper", null);
        ReflectionHelpers.setStaticField(PushSender.class, "instance", null);
    }

    /**
     * The message travels as a JSON string in the "message" extra, and setPackage keeps delivery
     * to the app's own receivers. Idling the main looper afterwards runs the receiver and whatever
     * it posts before the caller asserts.
     */
    private void push(JSONObject message) {
        Intent intent = new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE");
        intent.setPackage(app.getPackageName());
        intent.putExtra("message", message.toString());
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes the app's own process the only running one and marks it IMPORTANCE_CACHED, which is
     * how the background case is set up.
     */
    private void inTheBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void inTheBackgroundAPushShowsItsNotificationAndItsClickOpensItsLink() throws Exception {
        inTheBackground();
        push(new JSONObject().put("pushmsgid", "msg-1").put("title", "新订单")
                .put("content", "您有一笔新的预订").put("url", "dpmer://setting"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification is expected, so a duplicate post also fails here.
        assertEquals(1, shown.size());
        assertEquals("新订单", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("您有一笔新的预订", shadowOf(shown.get(0)).getContentText().toString());
        // the app's push configuration gives the icon (a device refuses a notification without one)
        assertEquals(R.drawable.icon_dialog, shown.get(0).getSmallIcon().getResId());
        // its channel rings and pops up (a low one shows it silently)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(shown.get(0).getChannelId()).getImportance());
        // The arrival report reaches the server after the push has been handled, so the server's
        // list is polled until it holds an entry, and must then hold only msg-1.
        List<String> arrived = server.<PushTokenAnswers>answers(PushTokenAnswers.class).arrived();
        AppStart.idleUntil(() -> !arrived.isEmpty());
        assertEquals("[msg-1]", arrived.toString());

        // the click opens the app's notification screen, which hands on the message's link
        Intent click = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // resolveActivity finding the click intent shows that NotificationClickReceiver is
        // declared as an activity, which is why it is built with buildActivity below.
        assertEquals(NotificationClickReceiver.class.getName(),
                app.getPackageManager().resolveActivity(click, 0).activityInfo.name);
        // Only create() is run; after it, the next started activity must carry the message's link.
        Robolectric.buildActivity(NotificationClickReceiver.class, click).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://setting"), opened.getData());
        // Checks that the link itself resolves to a screen in the manifest, not just that an
        // intent was fired.
        assertNotNull(app.getPackageManager().resolveActivity(opened, 0));
    }

    @Test
    public void inFrontAPushShowsItsBannerOnTheScreenAndATapOpensItsLink() throws Exception {
        // setup() brings the login screen to resumed, so the push finds a screen in front whose
        // window can hold the banner.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://login"))).setup().get();
        // Drops anything started while the login screen came up, so the final
        // getNextStartedActivity sees only the tap's intent.
        shadowOf(app).clearNextStartedActivities();

        push(new JSONObject().put("title", "新评价").put("content", "顾客给了五星")
                .put("url", "dpmer://setting").put("extra", new JSONObject().put("module", "102")));

        View banner = screen.getWindow().getDecorView().findViewWithTag(InnerPushManager.VIEW_TAG);
        assertNotNull("no banner shown", banner);
        assertEquals("新评价", ((TextView) banner.findViewById(R.id.push_title)).getText().toString());
        assertEquals("顾客给了五星", ((TextView) banner.findViewById(R.id.push_content)).getText().toString());

        // A down and an up at the same point, 50 ms apart, make a tap rather than a swipe.
        long now = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(Uri.parse("dpmer://setting"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void aPushNamingASoundPlaysThatSound() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 500 ms duration and no preparation delay, so a player can
        // reach STARTED without further setup.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Records the shadow of each player the app creates; a count other than one fails below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        inTheBackground();

        push(new JSONObject().put("content", "新的预订订单")
                .put("extra", new JSONObject().put("sound", "bookingorder-success.mp3")));

        assertEquals(1, players.size());
        // The sound name in the extra has to end up as the R.raw.booking resource, not as a file
        // path.
        assertEquals(R.raw.booking, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
