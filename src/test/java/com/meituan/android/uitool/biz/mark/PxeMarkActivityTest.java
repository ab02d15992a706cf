/*
 * Tests the mark screen against a MerchantApiServer that answers UI-check calls; setUp points the
 * static HttpHelper.host at it and tearDown puts the old host back. openMarkScreen starts the tool
 * over the debug page, opens the mark screen from the menu, and types a picture id and "designer"
 * into its first dialog. Whether the picture fetch succeeds depends on the store's pictures map.
 * tearDown also stops the tool, signs out, and resets mock mode and both feature flags, since all
 * of these are static.
 */
package com.meituan.android.uitool.biz.mark;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dianping.debug.activity.DebugActivity;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.UiCheckAnswers;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.uitool.UiTool;
import com.meituan.android.uitool.UiToolTest;
import com.meituan.android.uitool.base.net.HttpHelper;
import com.meituan.android.uitool.biz.uitest.utils.UiCheckHttpClient;
import com.meituan.android.uitool.utils.FeatureFlags;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UI inspector's design marks: the tool's menu opens the
 * mark screen by its imeituan:// link; a design picture fetched by its id lies over the app's screen,
 * a tap in mark mode places a mark, and the marks go up with a screenshot of the app's screen to the
 * UI check server (the stand-in, the tool's server setting pointed at it).
 */
@RunWith(RobolectricTestRunner.class)
public class PxeMarkActivityTest {

    private MerchantApiServer server;
    /**
     * The host that was set before the test; it is restored in tearDown so later tests reach their
     * usual server.
     */
    private String toolServer;
    private UiCheckAnswers.Store store;
    /**
     * Kept so that a test can drive the screen's lifecycle itself, as the leaving test does when
     * it destroys the screen early.
     */
    private ActivityController<PxeMarkActivity> markScreen;

    @Before
    public void setUp() throws Exception {
        UiToolTest.signedIn();
        // A new server for each test; its UiCheckAnswers store holds the pictures it serves and
        // records the uploads it receives.
        server = new MerchantApiServer().start();
        store = server.answers(UiCheckAnswers.class);
        toolServer = HttpHelper.host;
        HttpHelper.host = server.baseUrl();
    }

    @After
    public void tearDown() {
        UiToolTest.stopTool();
        HttpHelper.host = toolServer;
        server.stop();
        // These static switches are reset whether or not the test changed them, so no test starts
        // in another test's mode.
        UiCheckHttpClient.setMockMode(false);
        FeatureFlags.setVisible(false);
        FeatureFlags.setEnabled(false);
    }

    @Test
    public void aMarkOnTheDesignPictureGoesUpWithTheAppsScreen() throws Exception {
        // Registers picture 123 with a generated PNG so that the fetch for id "123" succeeds.
        store.pictures.put(123L, new UiCheckAnswers.Picture("首页", 750, png()));
        PxeMarkActivity mark = openMarkScreen("123");
        final View picture = mark.findViewById(R.id.loadImageView);
        // The picture view becomes visible only after the fetch answers, so this waits for that
        // round trip.
        AppStart.idleUntil(() -> picture.getVisibility() == View.VISIBLE);

        // the menu's mark button locks the picture and turns to mark mode; a tap places mark 1
        UiTool.getMenu().findViewById(R.id.markUIView).performClick();
        PxeMarkView marks = (PxeMarkView) mark.findViewById(R.id.pxeMarkView);
        // A down and an up at the same point inside the mark view place one mark at (100, 200).
        tap(marks, 100, 200);
        assertEquals(1, marks.getModels().size());

        // the mark opens the panel; its description typed, the panel submits
        View item = marks.getChildAt(marks.getChildCount() - 1);
        // The newest mark is the view group's last child; clicking it opens the mark panel.
        item.performClick();
        RecyclerView list = (RecyclerView) mark.findViewById(R.id.recyclerView);
        // Measuring and laying out the list by hand, 480 wide, makes it create its first row;
        // without this, getChildAt(0) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        ((EditText) list.getChildAt(0).findViewById(R.id.textContentView)).setText("按钮颜色不对");
        // Submitting sends the marks together with a screenshot; the screen finishing afterwards
        // shows that the upload is done.
        mark.findViewById(R.id.submitMarkView).performClick();

        AppStart.idleUntil(() -> mark.isFinishing());
        assertEquals(1, store.uploads.size());
        // The single upload must carry the picture id, the id typed in the dialog, the typed text
        // as the first mark's content, and a non-empty screenshot array.
        JSONObject upload = store.uploads.get(0);
        assertEquals(123L, upload.getLong("id"));
        assertEquals("designer", upload.getString("mis"));
        assertEquals("按钮颜色不对", upload.getJSONArray("marks").getJSONObject(0).getString("content"));
        assertTrue(upload.getJSONArray("screenshot").length() > 0);
    }

    @Test
    public void aPictureTheServerDoesNotKnowEndsTheScreen() throws Exception {
        // No picture 999 is registered, so the fetch fails and the screen must show the error
        // toast and finish.
        PxeMarkActivity mark = openMarkScreen("999");
        AppStart.idleUntil(() -> mark.isFinishing());
        assertEquals("拉取UI稿失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheMarkPanelHidesItAndBringsBackTheMenu() throws Exception {
        store.pictures.put(123L, new UiCheckAnswers.Picture("首页", 750, png()));
        PxeMarkActivity mark = openMarkScreen("123");
        final View picture = mark.findViewById(R.id.loadImageView);
        AppStart.idleUntil(() -> picture.getVisibility() == View.VISIBLE);
        UiTool.getMenu().findViewById(R.id.markUIView).performClick();
        PxeMarkView marks = (PxeMarkView) mark.findViewById(R.id.pxeMarkView);
        tap(marks, 100, 200);
        marks.getChildAt(marks.getChildCount() - 1).performClick();
        View panel = mark.findViewById(R.id.addMarkView);
        assertEquals(View.VISIBLE, panel.getVisibility());

        mark.findViewById(R.id.closeView).performClick();

        // Closing the panel must both hide it and show the tool's menu again.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, UiTool.getMenu().getVisibility());
    }

    @Test
    public void leavingTheScreenBeforeTheFetchFailsDoesNotCrash() throws Exception {
        final CountDownLatch left = new CountDownLatch(1);
        // This route replaces the picture answer: it blocks until the test has destroyed the
        // screen and then fails with a 500, so the failure arrives after destroy.
        server.route("/uicheck/pic", (call, state) -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, then falls through to the error.
                Thread.currentThread().interrupt();
            }
            throw new MerchantApiServer.ApiError(500, "", "down");
        });
        openMarkScreen("123");
        // The activity goes through pause, stop and destroy while its fetch is still held on the
        // server.
        markScreen.pause().stop().destroy();
        left.countDown();

        // Waits until no thread named uicheck-pic is alive, meaning the fetch has returned its
        // failure.
        AppStart.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "uicheck-pic".equals(t.getName())));
        // Runs whatever the failed fetch posted to the main thread; the test passes if this throws
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The running tool's menu opens the mark screen; the design id and the designer's id typed in its first dialog. */
    private PxeMarkActivity openMarkScreen(String pictureId) {
        // runningTool leaves the tool on and the debug page in front, so the menu exists.
        DebugActivity debug = UiToolTest.runningTool();
        UiTool.getMenu().findViewById(R.id.connectUIView).performClick();
        Intent next = shadowOf(debug).getNextStartedActivity();
        // The connect item's intent must resolve to PxeMarkActivity through the manifest, not
        // through an explicit class.
        assertEquals(PxeMarkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
        markScreen = Robolectric.buildActivity(PxeMarkActivity.class, next).setup();
        PxeMarkActivity mark = markScreen.get();
        // The screen shows its id dialog while it starts, so that dialog is the latest one shown.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.uiIdView)).setText(pictureId);
        ((EditText) ask.findViewById(R.id.misIdView)).setText("designer");
        // Confirming the dialog starts the picture fetch for the id that was typed.
        ask.findViewById(R.id.positiveBtn).performClick();
        return mark;
    }

    private static void tap(View view, float x, float y) {
        // Both events share one down time, and the up comes 50 ms later, so together they read as
        // a single short tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets anything the touch posted run before the caller checks the marks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] png() {
        // A 75 by 150 bitmap filled with one opaque colour and compressed to PNG, so the server
        // has real image bytes to return.
        Bitmap bitmap = Bitmap.createBitmap(75, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF06C1AE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
