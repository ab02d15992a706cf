/*
 * Hosts a TitansWebFragment that is given one page address on a FragmentActivity, and calls MRN's
 * methods as that page's JS would, through PageCalls. call sends a method with its JSON args and a
 * callback id, then reads the answer passed to window.DPApp.callback for that id. Each test uses
 * its own id, so answers do not mix. The tests check that a toast is shown, that a toast without
 * showType is refused, that the activity finishes on closePage, and that listContainers returns a
 * JSON array.
 */
package com.meituan.android.mrn.module.jshandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.dianping.titans.js.PageCalls;
import com.dianping.titansadapter.TitansWebFragment;
import com.meituan.android.aurora.AppStart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * MRN's methods a web page calls in the app's Titans container, found through the handlers the app
 * names to ServiceLoader: a toast, closing the page, and the list of open containers.
 */
@RunWith(RobolectricTestRunner.class)
public class MRNJsHandlerTest {
    private static final String PAGE = "http://e.merchant.example/shop/notes.html";

    private FragmentActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TitansWebFragment fragment = new TitansWebFragment();
        Bundle args = new Bundle();
        args.putString("url", PAGE);
        fragment.setArguments(args);
        // commitNow adds the fragment at once, so its web view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        webView = fragment.getWebView();
    }

    private JSONObject call(String method, String args, String callbackId) throws Exception {
        PageCalls.send(webView, "js://_", method, args, callbackId);
        return PageCalls.answer(webView, "window.DPApp.callback", callbackId);
    }

    @Test
    public void pageShowsAToast() throws Exception {
        JSONObject answer = call("MRN.toast", "{\"params\":{\"showType\":0,\"data\":{\"message\":\"已保存\"}}}", "1");

        assertEquals(answer.toString(), "success", answer.getString("status"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastWithoutAShowTypeIsRefused() throws Exception {
        // Same message as the passing test but with no showType, so the refusal comes from the
        // missing key alone.
        JSONObject answer = call("MRN.toast", "{\"params\":{\"data\":{\"message\":\"已保存\"}}}", "2");

        assertEquals("fail", answer.getString("status"));
    }

    @Test
    public void pageClosesItself() throws Exception {
        // closePage's answer is not read; the activity finishing is the result checked.
        PageCalls.send(webView, "js://_", "MRN.closePage", "{\"params\":{}}", "3");

        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageListsTheOpenContainers() throws Exception {
        JSONObject answer = call("MRN.listContainers", "{}", "4");

        assertEquals(answer.toString(), "success", answer.getString("status"));
        // Only checks that result parses as a JSON array; a JSONException here fails the test.
        new JSONArray(answer.getString("result"));
    }
}
