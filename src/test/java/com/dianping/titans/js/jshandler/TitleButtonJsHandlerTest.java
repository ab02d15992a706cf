/*
 * Drives the Titans web fragment's bridge methods from the Java side and checks both the JSON
 * answers and the visible effects on the title bar, the key-value store and an upload server. Each
 * test loads the same page into a fresh fragment. It sends a call with PageCalls.send under a
 * callback id that no other test in the class uses, and reads the answer for that id with
 * PageCalls.answer. The title bar is found by walking the fragment's view tree with findBar after
 * the calls, so the test sees the bar as the calls left it. Only the upload test starts a
 * MerchantApiServer, and tearDown cleans up only when it did.
 */
package com.dianping.titans.js.jshandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.UploaderHook;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PicStorageAnswers;
import com.dianping.titans.js.PageCalls;
import com.dianping.titans.utils.TitansStoreUtils;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titans.widget.SearchTitleBar;
import com.dianping.titansadapter.TitansWebFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.meituan.android.aurora.AppStart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A page in the app's Titans container (its methods registered at the app's start) calling the
 * container's built-in "ready" and title-button methods.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleButtonJsHandlerTest {
    /**
     * Page url handed to the fragment through its "url" argument; no assertion checks it, it only
     * gives the fragment something to load.
     */
    private static final String PAGE = "http://e.merchant.example/shop/notes.html";

    private TitansWebFragment fragment;
    private WebView webView;
    /**
     * Null in every test but the upload one; tearDown uses that null to skip the hook and server
     * cleanup.
     */
    private MerchantApiServer server;

    /**
     * Builds the activity through its full lifecycle and commits the fragment with commitNow, so
     * getWebView already has a view to return before any test sends a call.
     */
    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new TitansWebFragment();
        Bundle args = new Bundle();
        args.putString("url", PAGE);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        webView = fragment.getWebView();
    }

    /**
     * The hook is cleared before the server stops, so later uploads in the same process are not
     * sent to the server's base url after it is gone.
     */
    @After
    public void tearDown() {
        if (server != null) {
            IMUploadEnvironment.getInstance().setUploaderHook(null);
            server.stop();
        }
    }

    private void send(String method, String args, String callbackId) {
        PageCalls.send(webView, "js://_", method, args, callbackId);
    }

    /**
     * Reads the answer the container delivered to window.DPApp.callback for this id; a call that
     * is answered later must be waited for first, as the upload test does.
     */
    private JSONObject answer(String callbackId) throws Exception {
        return PageCalls.answer(webView, "window.DPApp.callback", callbackId);
    }

    @Test
    public void pageIsReadyAndSetsItsRightButton() throws Exception {
        send("ready", "{}", "1");
        assertEquals("success", answer("1").getString("status"));

        // The answer for id 2 is read only after performClick, and it then carries status "action"
        // rather than "success".
        send("setRRButton", "{\"text\":\"保存\"}", "2");
        BaseTitleBar bar = findBar(fragment.getView());
        assertEquals(View.VISIBLE, bar.mButtonRR.getVisibility());
        assertEquals("保存", bar.mButtonRR.mTv.getText().toString());
        bar.mButtonRR.performClick();
        assertEquals("action", answer("2").getString("status"));

        // a disabled button is hidden
        send("setRRButton", "{\"text\":\"保存\",\"disable\":true}", "3");
        assertEquals(View.GONE, bar.mButtonRR.getVisibility());
    }

    @Test
    public void pageStoresAValueTheAppReadsByKey() throws Exception {
        // The value is a JSON string nested inside the JSON args, which is why it is escaped
        // twice; the app reads it back unescaped as {"dealId":42}.
        send("setStorage", "{\"key\":\"DealPreviewData\",\"value\":\"{\\\"dealId\\\":42}\",\"level\":1}", "4");
        assertEquals("success", answer("4").getString("status"));
        assertEquals("{\"dealId\":42}", TitansStoreUtils.getString(fragment.getContext(), "DealPreviewData"));

        // Args with a value but no key are refused.
        send("setStorage", "{\"value\":\"lost\"}", "5");
        assertEquals("fail", answer("5").getString("status"));
    }

    @Test
    public void pageAsksForItsScrollEventsAndStops() throws Exception {
        send("onScroll", "{}", "6");
        assertEquals("success", answer("6").getString("status"));
        send("offScroll", "{}", "7");
        assertEquals("success", answer("7").getString("status"));
    }

    @Test
    public void pageColoursItsTitleBar() throws Exception {
        // Colours go in as #RRGGBB strings and come back as ARGB ints with full alpha, so
        // "#FF6633" reads back as 0xFFFF6633.
        send("setNavigationBar", "{\"backgroundColor\":\"#FF6633\",\"color\":\"#FFFFFF\"}", "8");
        assertEquals("success", answer("8").getString("status"));
        BaseTitleBar bar = findBar(fragment.getView());
        assertEquals(0xFFFF6633, bar.getBackgroundColor());
        assertEquals(0xFFFFFFFF, ((android.widget.TextView) bar.getTitleContentV2()).getCurrentTextColor());

        // a colour the page cannot name leaves the bar as it was
        send("setNavigationBar", "{\"backgroundColor\":\"orange-ish\",\"color\":\"#000000\"}", "9");
        assertEquals("fail", answer("9").getString("status"));
        assertEquals(0xFFFF6633, bar.getBackgroundColor());
    }

    @Test
    public void pageTurnsItsTitleBarIntoASearchBox() throws Exception {
        // The placeholder is expected to become the hint of the search bar's title view.
        send("setSearchBar", "{\"placeholder\":\"搜索订单\"}", "10");
        assertEquals("success", answer("10").getString("status"));
        BaseTitleBar bar = findBar(fragment.getView());
        assertTrue(bar instanceof SearchTitleBar);
        assertEquals("搜索订单", ((android.widget.TextView) bar.getTitleContentV2()).getHint().toString());
    }

    @Test
    public void pageUploadsAFileOfTheAppToThePictureStorage() throws Exception {
        // Routes uploads to the local server: getDomain swaps in server.baseUrl() +
        // "/extrastorage/new", and hookConnection opens the given url unchanged.
        server = new MerchantApiServer().start();
        IMUploadEnvironment.getInstance().setUploaderHook(new UploaderHook() {
            @Override
            public String getDomain(String url) {
                return server.baseUrl() + "/extrastorage/new";
            }

            @Override
            public URLConnection hookConnection(URL url) throws IOException {
                return url.openConnection();
            }
        });
        // Writes a real 40x30 blue JPEG into the app's files directory under the name that the
        // uploadFile args pass as fileName.
        File file = new File(fragment.getContext().getFilesDir(), "receipt.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        send("uploadFile", "{\"fileName\":\"receipt.jpg\",\"bucket\":\"merchant-files\",\"clientId\":\"c1\",\"token\":\"t1\"}", "11");
        // The upload answers later; waiting for "callback('11'," in the last loaded url waits for
        // this call's own answer rather than an earlier one.
        AppStart.idleUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("callback('11',"));
        JSONObject done = answer("11");
        assertEquals("success", done.getString("status"));
        assertEquals("t1", done.getString("venusToken"));
        String link = done.getString("url");
        // The returned link sits under /extrastorage/<bucket>/. The part after /extrastorage/ is
        // the key PicStorageAnswers uses to return the stored bytes.
        assertTrue(link, link.startsWith(server.baseUrl() + "/extrastorage/merchant-files/"));
        PicStorageAnswers storage = server.answers(PicStorageAnswers.class);
        assertTrue(storage.stored(link.substring((server.baseUrl() + "/extrastorage/").length())).length > 0);

        // the storage refuses a page without a token; a file the app lacks never leaves
        send("uploadFile", "{\"fileName\":\"receipt.jpg\",\"bucket\":\"merchant-files\",\"clientId\":\"c1\"}", "12");
        AppStart.idleUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("callback('12',"));
        assertEquals("fail", answer("12").getString("status"));
        // These two fail without reaching the server, so their answers are read with no wait:
        // errorCode 523 for a file the app lacks, 521 for empty args.
        send("uploadFile", "{\"fileName\":\"missing.jpg\",\"token\":\"t1\"}", "13");
        assertEquals(523, answer("13").getInt("errorCode"));
        send("uploadFile", "{}", "14");
        assertEquals(521, answer("14").getInt("errorCode"));
    }

    /**
     * Depth-first search that returns the first BaseTitleBar in child order, or null when the tree
     * holds none; callers dereference the result, so a missing bar shows up as a
     * NullPointerException.
     */
    private static BaseTitleBar findBar(View view) {
        if (view instanceof BaseTitleBar) {
            return (BaseTitleBar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                BaseTitleBar bar = findBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }
}
