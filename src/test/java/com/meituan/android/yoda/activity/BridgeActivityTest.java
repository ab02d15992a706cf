package com.meituan.android.yoda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;

import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.YodaAnswers;
import com.dianping.titansadapter.TitansWebFragment;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.yoda.fragment.CaptchaDialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A verification a web page asks for: the page subscribes to an action, opens
 * dpmer://yodaverify with the request code, and gets the verification's result published to it.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeActivityTest {

    private MerchantApiServer server;
    private YodaAnswers yoda;
    private FragmentActivity pageScreen;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // Each test gets a freshly started server, and its Yoda answers are used both to create
        // checks and to read back the captcha and response code they expect.
        server = new MerchantApiServer().start().useAsAppMockServer();
        yoda = server.answers(YodaAnswers.class);

        pageScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TitansWebFragment fragment = new TitansWebFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://e.merchant.example/risk/check.html");
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so getWebView on the next line already
        // has a view to return.
        pageScreen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        webView = fragment.getWebView();
    }

    @After
    public void tearDown() {
        // Both settings are global, so they are switched off here or they would carry into the
        // next test.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    /** Sends the page's bridge call the way a navigation carries it. */
    private void call(String method, String args, String callbackId) {
        // The method and callbackId go in as they are, but args is JSON and is URI-encoded;
        // subscribe with {"action":"riskDone"} and callbackId 7 is one such message.
        String message = "js://_?method=" + method + "&args=" + Uri.encode(args) + "&callbackId=" + callbackId;
        // A true return means the web client took the URL as a bridge call instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, message));
        // Idling the main looper runs whatever the bridge posted before the next call or
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPagesVerificationIsPassedAndItsResultPublishedToThePage() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_CAPTCHA, null);
        BridgeActivity bridge = openBridge(requestCode);
        CaptchaDialogFragment dialog = captcha(bridge);
        // The captcha is only known once the server has issued it, so typing before then would
        // copy null.
        AppStart.idleUntil(() -> yoda.captcha(requestCode) != null);
        ((EditText) dialog.getDialog().findViewById(R.id.yoda_captcha_input)).setText(yoda.captcha(requestCode));
        dialog.getDialog().findViewById(R.id.yoda_captcha_right_btn).performClick();

        JSONObject result = published();
        // Code 0 is the passed case, and the response code must be the one the server holds for
        // this request code.
        assertEquals(0, result.getInt("code"));
        assertEquals(requestCode, result.getString("requestCode"));
        assertEquals(yoda.responseCode(requestCode), result.getString("responseCode"));
        // The bridge screen closes itself after publishing, so the test waits for isFinishing.
        AppStart.idleUntil(bridge::isFinishing);
    }

    @Test
    public void aVerificationTheUserClosesIsPublishedAsCancelled() throws Exception {
        String requestCode = yoda.challenge(YodaAnswers.TYPE_CAPTCHA, null);
        BridgeActivity bridge = openBridge(requestCode);
        // The left button closes the dialog without answering.
        captcha(bridge).getDialog().findViewById(R.id.yoda_captcha_left_btn).performClick();

        JSONObject result = published();
        // A closed dialog is published as code 1 with message "cancel", carrying no responseCode,
        // and the server has issued none either.
        assertEquals(1, result.getInt("code"));
        assertEquals("cancel", result.getString("message"));
        assertTrue(result.isNull("responseCode"));
        assertEquals(null, yoda.responseCode(requestCode));
        AppStart.idleUntil(bridge::isFinishing);
    }

    /** The page subscribes to its action and opens the bridge URI; the screen that opens. */
    private BridgeActivity openBridge(String requestCode) {
        // Callback id 7 is the one published() looks for in the callback script, so the
        // subscription must use it.
        call("subscribe", "{\"action\":\"riskDone\"}", "7");
        // The action in the URI must match the subscribed one for the result to reach that
        // subscription.
        call("openScheme", "{\"url\":\"dpmer://yodaverify?requestCode=" + requestCode + "&action=riskDone\"}", "8");

        Intent opened = shadowOf(pageScreen).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(),
                opened.resolveActivity(pageScreen.getPackageManager()).getClassName());
        // Robolectric records started activities but does not launch them, so the bridge is built
        // by hand from the very intent the page started.
        return Robolectric.buildActivity(BridgeActivity.class, opened).setup().get();
    }

    private static CaptchaDialogFragment captcha(BridgeActivity bridge) throws Exception {
        String tag = CaptchaDialogFragment.class.getSimpleName();
        AppStart.idleUntil(() -> bridge.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (CaptchaDialogFragment) bridge.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the event the page's subscription receives; the event. */
    private JSONObject published() throws Exception {
        String head = "window.DPApp.callback('7',";
        // String.valueOf turns a not-yet-loaded null URL into "null", so polling does not throw.
        AppStart.idleUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains(head));
        String js = shadowOf(webView).getLastLoadedUrl();
        // For a script such as window.DPApp.callback('7',{"code":0}), the JSON lies between the
        // head and the last ')'.
        return new JSONObject(js.substring(js.indexOf(head) + head.length(), js.lastIndexOf(')')));
    }
}
