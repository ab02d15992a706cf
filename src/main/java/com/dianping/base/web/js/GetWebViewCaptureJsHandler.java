/*
 * Saves a screenshot of the current web view to the media store and returns a local id for it.
 * exec asks for write-storage permission through PermissionCallbacks. Once granted, the callback
 * makes sure the Pictures directory exists, captures the web view to a bitmap and inserts it into
 * MediaStore. It then asks the media scanner to index the image, resolves the inserted Uri to a
 * path and returns that as imagePath. Errors answer with jsCallbackError: -1 for internal failures
 * and -100 for refused permission.
 */
package com.dianping.base.web.js;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.dianping.base.web.utils.MediaPathResolver;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.utils.FileUtils2;
import com.dianping.util.PermissionCallbacks;
import com.dianping.util.TextUtils;
import com.meituan.android.paladin.Paladin;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWebViewCaptureJsHandler extends BaseJsHandler {
    /**
     * The request code is checked in the callback so that results for other requests are not taken
     * as this one.
     */
    private static final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 3;

    @Override
    public void exec() {
        // Captured now because the callback runs later. It supplies the capture context, the
        // content resolver and the broadcast sender.
        final Context activity = jsHost().getActivity();
        String[] rationale = new String[]{"我们将获取写文件权限"};
        PermissionCallbacks.getInstance().requestPermissions(jsHost().getContext(), REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, rationale,
                new PermissionCallbacks.PermissionCallback() {
                    @Override
                    public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                        if (requestCode == REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            WebView webView = jsHost().getWebView();
                            // Creates Pictures under the external storage root when it is missing.
                            File file = Environment.getExternalStorageDirectory();
                            if (file != null) {
                                File image = new File(file, Environment.DIRECTORY_PICTURES);
                                if (!image.exists()) {
                                    image.mkdirs();
                                }
                            }
                            Bitmap b = MediaPathResolver.captureWebView(activity, webView);
                            // insertImage returns null when storing fails. Title and description
                            // are left empty.
                            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), b, "", "");
                            // The bitmap is recycled right after insertion because nothing below
                            // uses it.
                            b.recycle();
                            if (uri == null) {
                                jsCallbackError(-1, "internal error");
                                return;
                            }
                            // The scanner broadcast is sent for the new content Uri.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(uri));
                            activity.sendBroadcast(mediaScanIntent);
                            // The content Uri is resolved to a file path by MediaPathResolver, and
                            // LocalIdBuilder turns that path into the local id. An empty result
                            // means resolution failed.
                            String imgPath = new FileUtils2.LocalIdBuilder(MediaPathResolver.getPath(activity, Uri.parse(uri))).build();
                            if (TextUtils.isEmpty((CharSequence) imgPath)) {
                                jsCallbackError(-1, "internal error");
                            } else {
                                try {
                                    JSONObject data = new JSONObject();
                                    data.put("imagePath", imgPath);
                                    jsCallback(data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    jsCallbackError(-1, "internal error");
                                }
                            }
                        } else {
                            // The -100 code tells the page the permission was refused, as distinct
                            // from the -1 internal errors.
                            jsCallbackError(-100, "app need authroized");
                        }
                    }
                });
    }

    static {
        Paladin.record("e678507b151026414f35722021900513");
    }
}
