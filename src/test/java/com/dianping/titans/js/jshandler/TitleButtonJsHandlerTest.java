package com.dianping.titans.js.jshandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.dianping.titans.js.PageCalls;
import com.dianping.titans.utils.TitansStoreUtils;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titans.widget.SearchTitleBar;
import com.dianping.titansadapter.TitansWebFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A page in the app's Titans container (its methods registered at the app's start) calling the
 * container's built-in "ready" and title-button methods.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleButtonJsHandlerTest {
    private static final String PAGE = "http://e.merchant.example/shop/notes.html";

    private TitansWebFragment fragment;
    private WebView webView;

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

    private void send(String method, String args, String callbackId) {
        PageCalls.send(webView, "js://_", method, args, callbackId);
    }

    private JSONObject answer(String callbackId) throws Exception {
        return PageCalls.answer(webView, "window.DPApp.callback", callbackId);
    }

    @Test
    public void pageIsReadyAndSetsItsRightButton() throws Exception {
        send("ready", "{}", "1");
        assertEquals("success", answer("1").getString("status"));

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
        send("setStorage", "{\"key\":\"DealPreviewData\",\"value\":\"{\\\"dealId\\\":42}\",\"level\":1}", "4");
        assertEquals("success", answer("4").getString("status"));
        assertEquals("{\"dealId\":42}", TitansStoreUtils.getString(fragment.getContext(), "DealPreviewData"));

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
        send("setSearchBar", "{\"placeholder\":\"搜索订单\"}", "10");
        assertEquals("success", answer("10").getString("status"));
        BaseTitleBar bar = findBar(fragment.getView());
        assertTrue(bar instanceof SearchTitleBar);
        assertEquals("搜索订单", ((android.widget.TextView) bar.getTitleContentV2()).getHint().toString());
    }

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
