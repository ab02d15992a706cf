/*
 * Runs an Efte page's photo upload through DPEfteActivity, the photo picker,
 * WebViewUploadPhotoStore and a MerchantApiServer. PageCalls.send feeds the page's
 * setTopRightProgress and takePhoto calls into the web view. takePhoto starts the picker for a
 * result, and the photos returned to the page's activity enter the store's queue, which posts each
 * one to the server album for its shop and album ids. One test picks two photos through the
 * picker's grid and reads the page's callback. The other hands in one photo for a shop the server
 * does not know, finds it failed on UploadTaskActivity, then adds the shop and retries.
 */
package com.dianping.utils.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.nvnetwork.fork.RxForkHttpService;
import com.dianping.photo.ShopImageData;
import com.dianping.photo.UploadTaskActivity;
import com.dianping.photo.picker.UploadPhotoGalleryAlbumPictureActivity;
import com.dianping.standin.MediaStoreStandIn;
import com.dianping.standin.merchantapi.MerchantApiState;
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
import org.robolectric.util.ReflectionHelpers;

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
    /**
     * The tunnel setting in force before the test, restored in tearDown.
     */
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
        // The store is a singleton that outlives the test, so it is emptied here and each test's
        // queue starts empty.
        WebViewUploadPhotoStore.instance().removAll();
        NVGlobal.setForceTunnel(savedTunnel);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    /** The media store as the picker asks it: one album holding two photos. */
    public static class TwoPhotoStore extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (projection.length == 4) {
                cursor.addRow(new Object[]{7, photoPath("door.jpg"), 2, "Camera"});
            } else {
                cursor.addRow(new Object[]{photoPath("door.jpg"), 1});
                cursor.addRow(new Object[]{photoPath("menu.jpg"), 2});
            }
            return cursor;
        }
    }

    @Test
    public void pickedPhotosAreUploadedToThePagesAlbumAndThePageIsTold() throws Exception {
        // Both files must exist on disk before the picker lists the paths TwoPhotoStore reports.
        photo("door.jpg");
        photo("menu.jpg");
        // Registering under the MediaStore authority routes the picker's media queries to
        // TwoPhotoStore.
        Robolectric.setupContentProvider(TwoPhotoStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://efteweb"))
                .putExtra("url", "http://e.shopsite.example/shop/album.html");
        DPEfteActivity activity = Robolectric.buildActivity(DPEfteActivity.class, intent).setup().get();
        WebView webView = ((PullToRefreshWebView) activity.findViewById(R.id.webview))
                .getRefreshableView();

        // The last argument is the callback id. The progress call uses "3", which is the id the
        // final answer is read under, and takePhoto uses "4".
        PageCalls.send(webView, "efte://_", "setTopRightProgress", "{}", "3");
        PageCalls.send(webView, "efte://_", "takePhoto", "{\"shopId\":1001,\"albumId\":7}", "4");
        // The picker is captured as the started-for-result intent and built as its own activity
        // from a copy of that intent.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        UploadPhotoGalleryAlbumPictureActivity pick = Robolectric.buildActivity(
                UploadPhotoGalleryAlbumPictureActivity.class, new Intent(picker.intent)).setup().get();
        GridView grid = pick.findViewById(R.id.gridGallery);
        // The grid shows three items for the two photos. The loop clicks positions 1 and 2 and
        // leaves position 0 unpicked.
        AppStart.idleUntil(() -> grid.getAdapter().getCount() == 3);
        for (int i = 1; i <= 2; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        pick.findViewById(R.id.submit).performClick();
        // This hands the picker's result back to the page's activity under the original request,
        // as the platform would after submit.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        // This is the server's live list for shop 1001, album 7, so the condition below sees it
        // grow.
        List<ShopPictureAnswers.Picture> album = server.<ShopPictureAnswers>answers(ShopPictureAnswers.class).album(1001, 7);
        // The wait ends only when both photos are on the server, the queue is empty, and the
        // page's last loaded URL names the second picture's picId, which means the page has been
        // told about the final upload.
        AppStart.idleUntil(() -> album.size() == 2 && WebViewUploadPhotoStore.instance().getNotUploadQueue().isEmpty()
                && String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("\"picId\":" + album.get(1).picId));
        // The answer under callback id 3 carries the address of the second, last uploaded picture.
        JSONObject answer = PageCalls.answer(webView, "window.Efte.callback", "3");
        assertEquals(album.get(1).url, answer.getString("srcUrl"));
    }

    @Test
    public void aFailedPhotoIsListedOnTheUploadQueueScreenAndARetryUploadsIt() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://efteweb"))
                .putExtra("url", "http://e.shopsite.example/shop/album.html");
        DPEfteActivity activity = Robolectric.buildActivity(DPEfteActivity.class, intent).setup().get();
        WebView webView = ((PullToRefreshWebView) activity.findViewById(R.id.webview))
                .getRefreshableView();
        PageCalls.send(webView, "efte://_", "setTopRightProgress", "{}", "3");
        // a shop the server does not know: its upload is refused and the photo waits in the queue
        PageCalls.send(webView, "efte://_", "takePhoto", "{\"shopId\":4040,\"albumId\":7,\"albumType\":1}", "4");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // This skips the picker and hands the page one photo directly as the "arrayPhotos" extra,
        // with shop 4040 and a title.
        ShopImageData photo = new ShopImageData();
        photo.oriPath = photo("menu.jpg").getPath();
        photo.photoName = "菜单";
        photo.shopId = 4040;
        photo.albumId = 7;
        ArrayList<ShopImageData> picked = new ArrayList<>();
        picked.add(photo);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("arrayPhotos", picked));
        AppStart.idleUntil(() -> {
            List<ShopImageData> waiting = WebViewUploadPhotoStore.instance().getNotUploadQueue();
            return waiting.size() == 1 && waiting.get(0).status == WebViewUploadPhotoStore.UPLOADFAIL
                    // a retry starts an upload only once this one's thread is done
                    && ReflectionHelpers.getField(WebViewUploadPhotoStore.instance(), "uploadThread") == null;
        });

        // the page's progress shows the one photo waiting; a tap opens the upload queue
        PageCalls.send(webView, "efte://_", "setTopRightProgress", "{}", "5");
        // The count shown is the single photo still waiting.
        assertEquals("1", ((TextView) activity.findViewById(R.id.uploading_count)).getText().toString());
        activity.findViewById(R.id.upload_progress).performClick();
        Intent queue = shadowOf(activity).getNextStartedActivity();
        // Resolving the started intent through the package manager checks which screen it actually
        // reaches.
        assertEquals(UploadTaskActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(queue, 0).activityInfo.name);
        UploadTaskActivity tasks = Robolectric.buildActivity(UploadTaskActivity.class, queue).setup().get();
        ListView list = tasks.findViewById(R.id.photo_list);
        // Populating lays the list out, so the row views exist for getChildAt(0).
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("上传失败，点击重新上传...", ((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString());

        // once the shop is known, a retry uploads the photo into its album and the queue empties
        server.state().addShop(new MerchantApiState.Shop(4040, "示例餐厅", "三店"));
        list.getChildAt(0).findViewById(R.id.task_retry_btn).performClick();
        // This is the live album for shop 4040, album 7, which the retry should fill.
        List<ShopPictureAnswers.Picture> album = server.<ShopPictureAnswers>answers(ShopPictureAnswers.class).album(4040, 7);
        AppStart.idleUntil(() -> album.size() == 1 && WebViewUploadPhotoStore.instance().getNotUploadQueue().isEmpty());
        // The photo's photoName arrives as the picture's title.
        assertEquals("菜单", album.get(0).title);
        assertTrue(WebViewUploadPhotoStore.instance().getNotUploadQueue().isEmpty());
    }

    /**
     * Both photo() and TwoPhotoStore use this helper, so the files written and the paths the
     * picker is given are the same: name.jpg in the app's cache directory.
     */
    private static String photoPath(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
    }

    private static File photo(String name) throws Exception {
        File file = new File(photoPath(name));
        // A 200 by 150 red bitmap, compressed to JPEG at quality 90, gives each photo real image
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
