/*
 * Serves a JS call by loading the image at the path given in the "name" argument, JPEG-compressing
 * it and Base64-encoding it, then returning it under "image" through jsCallback. The work runs in
 * a Runnable passed to execute, and onDestory cancels that same Runnable.
 */
package com.dianping.efte.js.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.efte.js.EfteJsHandler;
import com.dianping.efte.util.EfteImageUtils;
import com.dianping.efte.util.EfteLog;

import org.json.JSONObject;

public class ImagePickerWithNameEfteJsHandler extends EfteJsHandler {
    /**
     * Kept so onDestory can cancel the same task that exec submitted.
     */
    private Runnable runnable;

    public ImagePickerWithNameEfteJsHandler(Context context) {
        super(context);
    }

	@Override
	public void exec() {
		runnable = new Runnable() {
            @Override
            public void run() {
                String name = argsJson.optString("name");
                int quality = argsJson.optInt("quality");
                // An empty or missing name ends the task with no callback. A null bitmap likewise
                // produces no callback.
                if (!TextUtils.isEmpty(name)) {
                    Bitmap bitmap = EfteImageUtils.getBitmapByImagePath(name);
                    JSONObject resultJson = new JSONObject();
                    try {
                        if (bitmap != null) {
                            String base64Image = "";
                            // optInt gives 0 when "quality" is missing or not numeric, so the
                            // default is 80. Any other value passes through unchanged, e.g. 50
                            // compresses at 50.
                            if (quality == 0) {
                                base64Image = EfteImageUtils.bitmap2Base64Compress(bitmap, Bitmap.CompressFormat.JPEG, 80);
                            } else {
                                base64Image = EfteImageUtils.bitmap2Base64Compress(bitmap, Bitmap.CompressFormat.JPEG, quality);
                            }
                            resultJson.put("image", base64Image);
                            jsCallback(resultJson);
                        }
                    } catch (Exception e) {
                        EfteLog.e(e.getLocalizedMessage());
                        // The callback still fires on failure, carrying whatever resultJson holds,
                        // which may be an object without "image".
                        jsCallback(resultJson);
                    } finally {
                        if (bitmap != null) {
                            // Recycling in finally frees the pixel memory on both paths, after the
                            // Base64 string has already been built.
                            bitmap.recycle();
                        }
                    }
                }
            }
        };
        execute(runnable);
	}

	@Override
	public void onDestory() {
		cancel(runnable, true);
		super.onDestory();
	}

}
