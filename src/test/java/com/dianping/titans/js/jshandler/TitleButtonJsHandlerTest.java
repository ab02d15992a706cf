package com.dianping.titans.js.jshandler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.dianping.titans.js.PageCalls;
import com.dianping.titans.widget.BaseTitleBar;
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
