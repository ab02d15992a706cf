package com.dianping.base.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dianping.app.DPApplication;
import com.dianping.base.web.client.JsHandlerRegistry;
import com.dianping.dppos.R;
import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.ui.ComplexButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A web page opened by its dpmer://web url: the manifest sends it to NovaTitansActivity, whose
 * KNB page loads it and answers the page's bridge calls.
 */
@RunWith(RobolectricTestRunner.class)
public class NovaTitansActivityTest {
    private static final String PAGE = "http://127.0.0.1/shop/notes.html";

    /**
     * Copies of shared static state, taken in setUp and written back in tearDown.
     */
    private HashMap<String, String> savedMethods;
    private String savedPrefix;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // METHOD_CLASS_MAP is private, so it is read by reflection; it is copied into a new
        // HashMap, so later changes to the live map leave the copy as it was.
        Field field = JsEventDispatcher.class.getDeclaredField("METHOD_CLASS_MAP");
        field.setAccessible(true);
        savedMethods = new HashMap<>((HashMap<String, String>) field.get(null));
        savedPrefix = JsHandlerRegistry.urlPrefix;
        // The prefix is set before the handlers are registered and is put back after the test.
        JsHandlerRegistry.urlPrefix = "dpmerchant.";
        JsHandlerRegistry.registerDefaultHandlers();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    @SuppressWarnings("unchecked")
    public void tearDown() throws Exception {
        Field field = JsEventDispatcher.class.getDeclaredField("METHOD_CLASS_MAP");
        field.setAccessible(true);
        HashMap<String, String> methods = (HashMap<String, String>) field.get(null);
        // Clearing before putAll leaves exactly the saved entries and drops any method added
        // during the test, where putAll alone would only overwrite the saved ones.
        methods.clear();
        methods.putAll(savedMethods);
        JsHandlerRegistry.urlPrefix = savedPrefix;
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void webUrlOpensThePageAndItsBridgeCallsAreAnswered() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(PAGE)));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        assertEquals(NovaTitansActivity.class.getName(), info.activityInfo.name);

        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        WebView webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);
        // The first load is the page itself with product=dpapp appended as its query.
        assertEquals(PAGE + "?product=dpapp", shadowOf(webView).getLastLoadedUrl());
        // the title bar's back reads in the app's language
        ComplexButton back = activity.mNovaTitansFragment.getView().findViewById(R.id.button_ll);
        assertEquals("返回", back.mTv.getText().toString());

        // A store call with key draft and value table 4; callback id 7 is matched by the head
        // below.
        String message = "js://_?method=store&args=" + Uri.encode("{\"key\":\"draft\",\"value\":\"table 4\"}")
                + "&callbackId=7";
        // the WebView of API 24 and later hands a navigation over as a request
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, navigation(message)));
        // Runs the answer the handler posted to the main looper before the last loaded url is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastLoadedUrl();
        String head = "window.DPApp.callback('7',";
        assertTrue(js, js.contains(head));
        JSONObject answer = new JSONObject(js.substring(js.indexOf(head) + head.length(), js.lastIndexOf(')')));
        assertEquals("success", answer.getString("status"));
    }

    @Test
    public void aPagesFileFieldOffersTheCameraAndGetsThePhotoTaken() throws Exception {
        // Camera and storage permissions are granted before the file field is used, so any
        // permission check the chooser makes passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(PAGE)))).setup().get();
        WebView webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);
        // Every value the page's callback receives is added here in order, null included, so its
        // size counts how many times the page was answered.
        final List<Uri[]> picked = new ArrayList<>();
        ValueCallback<Uri[]> field = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked.add(value);
            }
        };

        // the page's <input type="file">: a chooser of the page's own picker and a camera, video and sound capture
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, field, new ImageField()));
        // The chooser is started for a result, so it is the next for-result intent the shadow
        // recorded.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", chooser.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        // The first of the chooser's initial intents is the camera capture.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera answers with no data: the page gets the file the camera wrote
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(1, picked.size());
        // With no data in the result, the uri handed to the page equals the EXTRA_OUTPUT uri the
        // camera intent was given.
        assertEquals(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT), picked.get(0)[0]);

        // a second pick that is backed out of answers the page with nothing
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, field, new ImageField()));
        // The second chooser is the next for-result intent; it is answered with RESULT_CANCELED
        // and no data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(2, picked.size());
        // The cancelled pick still calls the page's callback once, with null as the whole value
        // rather than an empty array.
        assertNull(picked.get(1));
    }

    /** A file field that takes images. */
    private static class ImageField extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            // Capture is off, so the camera entry the test finds in the chooser does not come from
            // the field asking for capture.
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        }
    }

    /**
     * Builds a request for a main-frame GET navigation to the url, made with a user gesture, not a
     * redirect, and with no headers.
     */
    private static WebResourceRequest navigation(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }
}
