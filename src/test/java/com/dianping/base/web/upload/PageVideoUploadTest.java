package com.dianping.base.web.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.WebView;

import com.dianping.app.DPApplication;
import com.dianping.base.web.js.UserInfoJsHandler;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.nvnetwork.fork.RxForkHttpService;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.WebVideoUploadAnswers;
import com.dianping.titans.js.JsCallback;
import com.dianping.titans.js.JsResult;
import com.dianping.titans.js.PageCalls;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.activity.SelectVideoActivity;
import com.dianping.video.util.VideoChooser;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

/**
 * A merchant H5 page in the app's web screen (dpmer://web) uploading a video through the bridge method
 * uploadMedia: the page opens the video picker, and the picked video goes to the merchant API
 * (edu/uploadvideo.bin) as a multipart request; the page is told when it is up, with the video the server kept.
 */
@RunWith(RobolectricTestRunner.class)
public class PageVideoUploadTest {
    private MerchantApiServer server;
    /**
     * The tunnel mode in force before the test, put back in tearDown.
     */
    private int savedTunnel;
    // the page's picker settings stay in VideoChooser's static fields: put back after each test
    private final int maxDuration = VideoChooser.maxDuration;
    private final int minDuration = VideoChooser.minDuration;
    private final int maxFileSize = VideoChooser.maxFileSize;
    private final boolean edit = VideoChooser.edit;
    private final boolean compress = VideoChooser.compress;
    private final java.util.List<String> allowedTypes = VideoChooser.allowedTypes;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        // Starts the server and points the app's network requests at it; tearDown stops it.
        server = new MerchantApiServer().start().useAsAppMockServer();
        // over HTTP: the tunnel reads the multipart body and cannot rewind it for its HTTP fallback
        savedTunnel = NVGlobal.forceTunnel();
        NVGlobal.setForceTunnel(RxForkHttpService.TUNNEL_HTTP);
    }

    @After
    public void tearDown() {
        VideoChooser.maxDuration = maxDuration;
        VideoChooser.minDuration = minDuration;
        VideoChooser.maxFileSize = maxFileSize;
        VideoChooser.edit = edit;
        VideoChooser.compress = compress;
        VideoChooser.allowedTypes = allowedTypes;
        NVGlobal.setForceTunnel(savedTunnel);
        // Switches the network mock interceptor and debug mode off after the test.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void pickedVideoIsUploadedAndThePageIsTold() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://web?url=" + Uri.encode("https://e.merchant.example/merchant/video.html")));
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, open).setup().get();
        WebView webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);

        // Sends the page's uploadMedia call with mode 0 and callback id 6; the handler answers by
        // starting the video picker for a result.
        PageCalls.request(webView, "uploadMedia", "{\"mode\":0}", "6");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectVideoActivity.class.getName(), picker.intent.getComponent().getClassName());

        // The video body is these 18 bytes, and size below is set to the same 18.
        byte[] bytes = "a short shop video".getBytes(StandardCharsets.UTF_8);
        UploadVideoData video = new UploadVideoData();
        // Both files are written into the app's cache directory; the cover is a single byte.
        video.videoPath = file("shop.mp4", bytes).getPath();
        video.coverPath = file("shop.jpg", new byte[]{1}).getPath();
        video.size = bytes.length;
        // The shadow retriever answers these values for the video's path: 640 by 360, lasting
        // 12500 ms, that is 12.5 s.
        ShadowMediaMetadataRetriever.addMetadata(video.videoPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video.videoPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(video.videoPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "12500");
        // The picked video goes back to the web screen under the extra UploadShopShortVideoItem.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("UploadShopShortVideoItem", video));

        // The server's record of uploaded videos, keyed by the id that the page later gets as
        // videoUnique.
        WebVideoUploadAnswers uploads = server.answers(WebVideoUploadAnswers.class);
        // Waits for both the stored upload and a success in the last script loaded into the page;
        // checking either alone could read the other too early.
        AppStart.idleUntil(() -> uploads.videos.size() == 1
                && String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("\"progress\":\"success\""));
        // With exactly one video stored, the first key is that video's id.
        String unique = uploads.videos.keySet().iterator().next();
        // The server got exactly the bytes written to the file, so the multipart body carried the
        // file unchanged.
        assertArrayEquals(bytes, uploads.videos.get(unique));
        JSONObject answer = PageCalls.answer(webView, "window.DPApp.callback", "6");
        assertEquals("success", answer.getString("progress"));
        assertEquals(unique, answer.getJSONObject("video").getString("videoUnique"));
        assertEquals("done", answer.getJSONObject("video").getString("status"));
    }

    @Test
    public void pickerLeftWithoutAVideoTellsThePageItWasCancelled() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://web?url=" + Uri.encode("https://e.merchant.example/merchant/video.html")));
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, open).setup().get();
        WebView webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);

        PageCalls.request(webView, "uploadMedia", "{\"mode\":0}", "7");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is left with RESULT_CANCELED and no data.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        JSONObject answer = PageCalls.answer(webView, "window.DPApp.callback", "7");
        assertEquals("cancel", answer.getString("progress"));
        // No request reached the upload path at all.
        assertEquals(0, server.hits("/edu/uploadvideo.bin"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pageUploadsTheChosenVideoToItsBucketButNoOtherFileOfTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A callback proxy that answers getContext with the application and null for every other
        // method.
        JsCallback<JsResult> callback = (JsCallback<JsResult>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{JsCallback.class}, (proxy, method, args) -> "getContext".equals(method.getName()) ? app : null);
        // Only localPath changes between the two calls below.
        JSONObject upload = new JSONObject().put("host", "mss.merchant.example").put("bucket", "videos");

        // the video chooser's edited copy passes the path check: the missing uploadKey is what stops it
        upload.put("localPath", new File(app.getDir("editvideo", Context.MODE_PRIVATE), "clip.mp4").getPath());
        // Each refusal is shown as a toast, so the latest toast's text tells which check stopped
        // the call.
        new UserInfoJsHandler().dispatchEvent(2, upload, callback);
        assertEquals("uploadKey不能为空！", ShadowToast.getTextOfLatestToast());

        // A file in the app's files directory but outside editvideo fails the path check, which
        // comes before the uploadKey check, since uploadKey is still missing here.
        upload.put("localPath", new File(app.getFilesDir(), "notes.txt").getPath());
        new UserInfoJsHandler().dispatchEvent(2, upload, callback);
        assertEquals("上传路径不合法！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes the bytes to a file of that name in the app's cache directory, replacing any earlier
     * content, and returns that file.
     */
    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }
}
