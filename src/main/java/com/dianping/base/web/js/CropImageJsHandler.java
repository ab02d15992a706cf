/*
 * Crops an image for a web page and returns the cropped file's local id. exec reads the path, crop
 * scale, width limits and tips. A path containing "http" is downloaded with Picasso, after a
 * storage permission request when the permission is missing, then saved to the media store and
 * cropped. Any other path is taken as a local id and cropped directly. jumpToCrop starts the Crop
 * activity writing to a file in the external cache dir, and onActivityResult turns its result into
 * localId, size and, when reported, width and height.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.dianping.base.web.utils.FileSizeFormatter;
import com.dianping.base.web.utils.MediaPathResolver;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.utils.FileUtils2;
import com.dianping.util.PermissionCallbacks;
import com.dianping.util.TextUtils;
import com.dianping.utils.PermissionUtils2;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CropImageJsHandler extends BaseJsHandler {
    /**
     * These fields are set in exec and read later by downloadPic, jumpToCrop and onActivityResult,
     * so exec must run before those methods.
     */
    Activity novaActivity;
    String url;
    String tips;
    int minWidth;
    int maxWidth;
    /**
     * Fixed height used to express the aspect ratio as whole numbers.
     */
    int defaultWidth = 100;
    double scale;
    Uri destination;
    /**
     * Picasso holds its Target only weakly, so this field keeps the download target alive until it
     * fires.
     */
    Target downloadTarget;

    static {
        com.meituan.android.paladin.PaladinResources.load("954bb48d9c8aa2d1634d72cb1cf53a6c");
    }

    @Override
    public void exec() {
        if (jsHost().getContext() instanceof Activity) {
            novaActivity = (Activity) jsHost().getContext();
            // The file name carries the current time in milliseconds, so each crop writes to a new
            // file.
            destination = Uri.fromFile(new File(novaActivity.getExternalCacheDir(), "cropped_" + System.currentTimeMillis()));
            url = jsBean().argsJson.optString("path");
            scale = jsBean().argsJson.optDouble("cropScale");
            minWidth = jsBean().argsJson.optInt("minWidth");
            maxWidth = jsBean().argsJson.optInt("maxWidth");
            tips = jsBean().argsJson.optString("tips");

            // Any path containing "http", including https URLs, takes the download route.
            if (url.contains("http")) {
                if (!PermissionUtils2.hasStoragePermission()) {
                    PermissionUtils2.requestStoragePermission(new PermissionCallbacks.PermissionCallback() {
                        @Override
                        public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                downloadPic();
                            } else {
                                jsCallbackError(-1, "permission denied");
                            }
                        }
                    });
                } else {
                    downloadPic();
                }
            } else {
                File f = FileUtils2.getFileByLocalId(url);
                if (f != null) {
                    if (TextUtils.isEmpty(f.getAbsolutePath())) {
                        return;
                    }
                    jumpToCrop(Uri.fromFile(FileUtils2.getFileByLocalId(url)));
                } else {
                    jsCallbackError(-1, "url error");
                }
            }
        }
    }

    private void downloadPic() {
        // The download only starts while this activity is at the top of the task; otherwise
        // nothing happens and no callback is sent.
        if (novaActivity != null && isTopActivity(novaActivity)) {
            Picasso.with(novaActivity)
                    .load(url)
                    .into(downloadTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The bitmap is inserted into the media store so the crop activity
                            // gets a content URI; an insert that returns no path ends without a
                            // callback.
                            String path = MediaStore.Images.Media.insertImage(jsHost().getContext().getContentResolver(), bitmap, "", "");
                            if (!TextUtils.isEmpty(path)) {
                                jumpToCrop(Uri.parse(path));
                            }

                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            jsCallbackError(-1, "download failed");
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }
    }

    private void jumpToCrop(Uri uri) {
        // For scale 1.5 the aspect is 150:100, and maxWidth 600 gives a max size of 600 by 400. A
        // scale of 0 or less gives a max height of 0.
        Crop.of(uri, destination)
                .withAspect((int) (scale * defaultWidth), defaultWidth)
                .a(minWidth)
                .withMaxSize(maxWidth, scale > 0 ? (int) (maxWidth / scale) : 0)
                .a(tips)
                .start(novaActivity);
    }

    private boolean isTopActivity(Activity context) {
        String topActivityName;
        ActivityManager manager = (ActivityManager) novaActivity.getSystemService(Activity.ACTIVITY_SERVICE);
        // Reads the class name of the top activity in the most recent task and checks that it
        // contains this activity's local class name.
        topActivityName = manager.getRunningTasks(1).get(0).topActivity.getClassName();
        if (topActivityName.contains(context.getLocalClassName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // 6709: 裁剪请求码，6710: 裁剪成功
        if (requestCode == 6709 && resultCode == 6710) {
            // The cropped image is read from destination, not from the returned intent; the intent
            // only supplies the optional "extra" JSON with width and height.
            String path = MediaPathResolver.resolvePath(jsHost().getContext(), destination);
            JSONObject jsonObject = null;
            if (result != null) {
                if (result.hasExtra("extra")) {
                    String extra = result.getStringExtra("extra");
                    if (!TextUtils.isEmpty(extra)) {
                        try {
                            jsonObject = new JSONObject(extra);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            String localId = new FileUtils2.LocalIdBuilder(path).build();
            if (TextUtils.isEmpty(localId)) {
                jsCallbackError(-1, "internal error");
            } else {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("localId", localId);
                    jo.put("imageSizeBytes", FileSizeFormatter.getFileSize(path, 1));
                    if (jsonObject != null) {
                        jo.put("width", jsonObject.optInt("width"));
                        jo.put("height", jsonObject.optInt("height"));
                    }
                    jsCallback(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsCallbackError(-1, "internal error");
                }
            }
        } else if (resultCode == 9999) {
            // For this result code the reason is read from the intent's "error" extra.
            jsCallbackErrorMsg(result.getStringExtra("error"));
        } else {
            // Any other result, including a cancelled crop, reports "fail".
            jsCallbackErrorMsg("fail");
        }
    }
}
