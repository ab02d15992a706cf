/*
 * Drives the Zeus container screen under Robolectric with a signed-in account and checks what its
 * web page gets: the first address with its placeholders filled, answers to bridge calls, native
 * views the page asks for, and the results of screens it opens. setUp signs in before the activity
 * is built, and tearDown signs out so the next test's app start has no account. A bridge call goes
 * in through send and comes back through answer, which reads what the container returned for the
 * same callback id. For that reason each call in a test uses an id of its own.
 */
package com.dianping.web.zeus.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.main.activity.app.ShowImageActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.titans.js.PageCalls;
import com.dianping.widget.wheel.WheelView;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * A web page in the Zeus container's screen (MerchantZeusActivity, whose MerchantZeusFragment gets
 * the "url" the screen is given, as the merchant tabs give it theirs): the page's placeholders
 * carry the account, and its bridge calls reach the merchant's Zeus handlers and come back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantZeusActivityTest {
    /**
     * The edper=* placeholder is what the container fills with the account's value; the first test
     * expects it filled and product=dpapp appended after the other parameters.
     */
    private static final String PAGE = "http://e.merchant.example/product/staff/potential?edper=*&from=app";

    /**
     * Rebuilt by setUp for each test; the fragment and its real web view are taken from it so that
     * loads and bridge answers can be read through the web view's shadow.
     */
    private MerchantZeusActivity activity;
    private MerchantZeusFragment fragment;
    private WebView webView;

    @Before
    public void setUp() {
        // Must come before the activity is built, because the very first load already carries
        // edper-of-shop01 in place of the placeholder.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        // The page address goes in the url extra, which the fragment uses for its first load.
        Intent intent = new Intent().putExtra("url", PAGE);
        // setup() runs create, start and resume, so the first load has happened before any test
        // body runs.
        activity = Robolectric.buildActivity(MerchantZeusActivity.class, intent).setup().get();
        // The cast holds only while the container's web fragment is a MerchantZeusFragment.
        fragment = (MerchantZeusFragment) activity.mZeusWebFragment;
        webView = fragment.getRealWebView();
    }

    @After
    public void tearDown() {
        // Signing out keeps this account from carrying over into the next test's app start.
        DPApplication.instance().accountService().logout();
    }

    private void send(String method, String args, String callbackId) {
        PageCalls.send(webView, "js://_", method, args, callbackId);
    }

    /**
     * Reads, as JSON, the answer the container sent through window.DPApp.callback for callbackId;
     * the call must already have answered.
     */
    private JSONObject answer(String callbackId) throws Exception {
        return PageCalls.answer(webView, "window.DPApp.callback", callbackId);
    }

    /**
     * Only for handlers that answer at once. Calls answered later by a user action (segments,
     * photo, date picker) use send and answer separately.
     */
    private JSONObject call(String method, String args, String callbackId) throws Exception {
        send(method, args, callbackId);
        return answer(callbackId);
    }

    @Test
    public void tabPageLoadsWithTheAccountAndAnswersItsBridgeCalls() throws Exception {
        assertEquals("http://e.merchant.example/product/staff/potential?edper=edper-of-shop01&from=app&product=dpapp",
                shadowOf(webView).getLastLoadedUrl());

        // the Zeus cache methods answer with their own status (1)
        assertEquals(1, call("cacheSave", "{\"key\":\"tab\",\"value\":\"fans\"}", "1").getInt("status"));
        // Reads back the value that call 1 stored under the same key; an entry just saved is not
        // reported as expired.
        JSONObject read = call("cacheLoad", "{\"key\":\"tab\"}", "2");
        assertEquals("fans", read.getString("value"));
        assertFalse(read.getBoolean("expired"));

        // the page swaps the title bar for its segments; a tap answers with the segment's index
        send("setSegments", "{\"segments\":[{\"segment\":\"日\",\"index\":0},{\"segment\":\"月\",\"index\":7}]}", "3");
        // The segments take the place of the title bar's content, one child view per segment in
        // the order they were sent.
        ViewGroup segments = (ViewGroup) fragment.getTitleBarHost().mTitleContent;
        assertEquals(2, segments.getChildCount());
        // Tapping the second child answers callback 3 with that segment's index, 7, not its
        // position, 1.
        segments.getChildAt(1).performClick();
        assertEquals("7", answer("3").getString("index"));
        // Selection moves to the tapped segment, and the other is deselected.
        assertTrue(segments.getChildAt(1).isSelected());
        assertFalse(segments.getChildAt(0).isSelected());

        // back goes through the page's bar, and closes the screen, as the page has no history
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void followedLinkAskingForAccountValuesIsLoadedWithThem() {
        // Both placeholders are filled: customerid with -1 for this account and edper with its
        // value.
        String link = "http://e.merchant.example/product/app/myppm?customerid=*&edper=*";
        // Calls the web view client the way the web view does when a page starts, so the
        // container's check runs without a real navigation.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, link, null);
        assertEquals("http://e.merchant.example/product/app/myppm?customerid=-1&edper=edper-of-shop01&product=dpapp",
                shadowOf(webView).getLastLoadedUrl());

        // a link with nothing to fill is only noted as the page's address
        String plain = "http://e.merchant.example/product/app/ctmreview?from=tab";
        shadowOf(webView).getWebViewClient().onPageStarted(webView, plain, null);
        // The fragment's recorded address is checked rather than the last load, since nothing new
        // is loaded for this link.
        assertEquals(plain, fragment.getUrl());
    }

    @Test
    public void pageDeletesThePhotoItShowsThroughTheViewersBar() throws Exception {
        // Call 9 is answered only after the viewer's result reaches the container, so send is used
        // here with no answer yet.
        send("showPhoto", "{\"url\":\"http://e.merchant.example/img/menu.jpg\"}", "9");
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("dpmer://showimage", shown.getDataString());

        // The viewer is built from a copy of the intent the container started, as the system would
        // deliver it.
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, new Intent(shown)).setup().get();
        assertTrue(viewer.isActionBarShowing());
        viewer.actionBar().findAction("delete_image").performClick();
        // Confirms the dialog that the delete action shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted main-thread work, after which the viewer has set RESULT_OK and finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

        // The viewer's OK result goes back to the container with no data; RESULT_OK alone makes it
        // answer the page with action del.
        shadowOf(activity).receiveResult(shown, Activity.RESULT_OK, null);
        assertEquals("del", answer("9").getString("action"));
    }

    @Test
    public void pageGetsNoDayPastItsLastDate() throws Exception {
        // Each bound is cleared before it is set, so the time-of-day fields are zero and the bound
        // is midnight of that date in the default time zone.
        Calendar min = Calendar.getInstance();
        min.clear();
        min.set(2024, Calendar.MARCH, 1);
        Calendar max = Calendar.getInstance();
        max.clear();
        max.set(2025, Calendar.MAY, 20);
        // The default 2025-05-10 falls in May 2025, the last allowed month, so the day wheel ends
        // at maxDate's day 20 rather than at 31.
        send("datePicker", new JSONObject().put("type", "date").put("default", "2025-05-10")
                .put("minDate", min.getTimeInMillis()).put("maxDate", max.getTimeInMillis()).toString(), "10");
        // The picker is the latest dialog shown once the call has been handled.
        Dialog picker = ShadowDialog.getLatestDialog();
        // the user turns the day wheel to its last day and confirms
        WheelView day = (WheelView) picker.findViewById(R.id.wheel3);
        // The last item is at count - 1; with maxDate on the 20th, that item is day 20.
        day.setCurrentItem(day.getViewAdapter().getItemsCount() - 1);
        picker.findViewById(R.id.confirm).performClick();
        assertEquals("2025-05-20", answer("10").getString("value"));
    }

    @Test
    public void pageGetsTheAnswerToAGetCarryingItsData() throws Exception {
        // Starts a local API server and routes the app's mock network to it; the finally block
        // undoes both.
        MerchantApiServer server = new MerchantApiServer().start().useAsAppMockServer();
        try {
            // Answers shopname.bin with a Shop whose Name carries the shopid parameter, so the
            // reply shows whether the data's shopid of 7 reached the server.
            server.route("/mapi/merchant/shopname.bin", (call, state) -> new DPObject("Shop")
                    .edit().putString("Name", "shop " + call.param("shopid")).generate());
            // With method get, the fields of data are what the route reads as call parameters.
            send("mapi", new JSONObject().put("url", "http://mapi.dianping.com/mapi/merchant/shopname.bin")
                    .put("method", "get").put("data", new JSONObject().put("shopid", "7")).toString(), "11");
            // The answer arrives asynchronously. It is detected when the callback script for id 11
            // has been loaded into the web view.
            AppStart.idleUntil(() -> shadowOf(webView).getLastLoadedUrl().contains("window.DPApp.callback('11',"));
            // mapiResult holds the server's reply as a string; the assertion message prints it on
            // failure.
            String result = answer("11").getString("mapiResult");
            assertTrue(result, result.contains("shop 7"));
        } finally {
            // Turns the app's mock interceptor and network debug mode back off so later tests do
            // not reach this server, then stops it.
            RxNVNetworkMockInterceptor.instance().mock(false, false);
            NVGlobal.setDebug(false);
            server.stop();
        }
    }
}
