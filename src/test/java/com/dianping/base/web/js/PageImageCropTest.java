/*
 * Writes a 40 by 30 JPEG into the cache directory, names it to the bridge by a local id, and asks
 * simpleCropImage for a rectangle. The reply's width, height and localId are checked, and the file
 * behind that id is decoded to confirm its real size. A second test passes a web address instead
 * of a local id and expects a fail reply. setUp and tearDown log an account in and out around the
 * web screen.
 */
package com.dianping.base.web.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import com.dianping.app.DPApplication;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dppos.R;
import com.dianping.titans.js.PageCalls;
import com.dianping.titans.utils.FileUtils2;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A merchant H5 page in the app's web screen (dpmer://web) cutting a part out of a picture on the device
 * through the bridge (simpleCropImage): the page names the picture by its local id and the rectangle, and
 * gets back the local id of the cut picture with its size.
 */
@RunWith(RobolectricTestRunner.class)
public class PageImageCropTest {
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url="
                + Uri.encode("https://e.merchant.example/merchant/cover.html")));
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void pageCutsTheAskedRectangleOutOfALocalPicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shop-front.jpg");
        // The rectangle x 10, y 5, width 24, height 20 ends at 34 and 25, inside 40 by 30, so the
        // whole requested size can be cut.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        // Only the dimensions are checked later, so the colour and JPEG quality do not matter.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        // The bridge takes pictures by local id rather than file path, so the path is turned into
        // one first.
        String localId = new FileUtils2.LocalIdBuilder(picture.getPath()).build();
        PageCalls.request(webView, "simpleCropImage",
                "{\"path\":\"" + localId + "\",\"x\":10,\"y\":5,\"width\":24,\"height\":20}", "1");
        JSONObject answer = PageCalls.answer(webView, "window.DPApp.callback", "1");
        assertEquals(24, answer.getInt("width"));
        assertEquals(20, answer.getInt("height"));
        // The reply's localId maps back to a file whose name begins with "cropped_".
        File cut = FileUtils2.getLocalFile(answer.getString("localId"));
        assertTrue(cut.getName().startsWith("cropped_"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Bounds-only decoding reads the stored width and height without loading pixels,
        // confirming the saved file itself is 24 by 20.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cut.getPath(), size);
        assertEquals(24, size.outWidth);
        assertEquals(20, size.outHeight);
    }

    @Test
    public void pictureOnTheWebIsRefused() throws Exception {
        // Only local ids are accepted as path; a web address gets a fail reply.
        PageCalls.request(webView, "simpleCropImage",
                "{\"path\":\"https://img.merchant.example/front.jpg\",\"x\":0,\"y\":0,\"width\":10,\"height\":10}", "2");
        JSONObject answer = PageCalls.answer(webView, "window.DPApp.callback", "2");
        assertEquals("fail", answer.getString("status"));
        assertEquals("url error", answer.getString("errorMsg"));
    }
}
