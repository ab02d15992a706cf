package com.dianping.utils.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.nvnetwork.fork.RxForkHttpService;
import com.dianping.photo.ShopImageData;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.ShopPictureAnswers;
import com.dianping.titans.js.PageCalls;
import com.dianping.web.efte.DPEfteActivity;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An old (Efte) web page's photo upload: the page shows the upload progress (setTopRightProgress)
 * and picks photos (takePhoto, dpmer://uploadphotogalleryalbumpicture); the picked photos go to the
 * upload queue, which sends each to the merchant API and answers the page for each one uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadQueueTest {
    private MerchantApiServer server;
    private int savedTunnel;

    @Before
    public void setUp() throws Exception {
        // the start's delayed push subscription runs before debug mode is on
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // over HTTP: the tunnel reads the multipart body and cannot rewind it for its HTTP fallback
        savedTunnel = NVGlobal.forceTunnel();
        NVGlobal.setForceTunnel(RxForkHttpService.TUNNEL_HTTP);
    }

    @After
    public void tearDown() {
        WebViewUploadPhotoStore.instance().removAll();
        NVGlobal.setForceTunnel(savedTunnel);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void pickedPhotoIsUploadedToTheAlbumAndThePageIsTold() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://efteweb"))
                .putExtra("url", "http://e.shopsite.example/shop/album.html");
        DPEfteActivity activity = Robolectric.buildActivity(DPEfteActivity.class, intent).setup().get();
        WebView webView = ((PullToRefreshWebView) activity.findViewById(R.id.webview))
                .getRefreshableView();

        PageCalls.send(webView, "efte://_", "setTopRightProgress", "{}", "3");
        PageCalls.send(webView, "efte://_", "takePhoto", "{\"shopId\":1001,\"albumId\":7,\"albumType\":1}", "4");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("uploadphotogalleryalbumpicture", picker.intent.getData().getHost());

        ShopImageData photo = new ShopImageData();
        photo.oriPath = photo("door.jpg").getPath();
        photo.photoName = "门头";
        photo.shopId = 1001;
        photo.albumId = 7;
        ArrayList<ShopImageData> picked = new ArrayList<>();
        picked.add(photo);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("arrayPhotos", picked));

        List<ShopPictureAnswers.Picture> album = server.<ShopPictureAnswers>answers(ShopPictureAnswers.class).album(1001, 7);
        AppStart.idleUntil(() -> album.size() == 1 && String.valueOf(shadowOf(webView).getLastLoadedUrl())
                .contains("window.Efte.callback('3',"));
        assertEquals("门头", album.get(0).title);
        JSONObject answer = PageCalls.answer(webView, "window.Efte.callback", "3");
        assertEquals(album.get(0).picId, answer.getInt("picId"));
        assertEquals(album.get(0).url, answer.getString("srcUrl"));
        assertTrue(WebViewUploadPhotoStore.instance().getNotUploadQueue().isEmpty());
    }

    private static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
