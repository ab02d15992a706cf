/*
 * Turns the result of an image-picking activity into file paths and hands them to ChooseImageTask.
 * Gallery picks arrive as the "SELECTED_PHOTOS" string-list extra; if that extra is absent, the
 * camera file given at construction is used instead. Cancellation and an empty pick are reported
 * by setting errorMsg on the shared TTChooseImage and passing it to successCallback. The same
 * TTChooseImage object goes to the task, which fills in photo details and sends it through the
 * same callback.
 */
package com.dianping.titansadapter.js;

import android.app.Activity;
import android.content.Intent;

import com.dianping.titans.js.TitansCallback;
import com.dianping.titansmodel.TTChooseImage;
import com.dianping.titansmodel.apimodel.ChooseImageTitans;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ChooseImageActivityHandler implements TitansCallback.ActivityResultListener {

    /**
     * May be null; when there is no gallery extra, a null cameraFile is reported as "choose camera
     * cancelled.".
     */
    final File cameraFile;
    final ChooseImageTitans options;
    final TitansCallback<TTChooseImage> callback;
    final TTChooseImage image;

    static {
        PaladinResources.record("09ffbc12afce3b33b79b3312b682fa11");
    }

    ChooseImageActivityHandler(TTChooseImage image, ChooseImageTitans options, File cameraFile, TitansCallback<TTChooseImage> callback) {
        this.callback = callback;
        this.image = image;
        this.options = options;
        this.cameraFile = cameraFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code return without touching the callback.
        if (requestCode != 1000) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            ChooseImageTask.ChooseImageParams params = new ChooseImageTask.ChooseImageParams();
            List<String> photoPaths = null;
            boolean isOriginal = false;

            // The assignment inside the condition means the gallery branch runs only when both the
            // intent and its extra are non-null; otherwise control falls through to the camera
            // file.
            if (data != null && (photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS")) != null) {
                // A non-zero "output.mediaSize" marks an original-size pick, which later turns
                // compression off through params.compress = !isOriginal.
                isOriginal = data.getIntExtra("output.mediaSize", 0) != 0;

                if (photoPaths.isEmpty()) {
                    image.errorMsg = "selected images empty.";
                    callback.successCallback(image);
                    return;
                }

                // Null entries are dropped, so [a, null, b] becomes [a, b]; a list holding only
                // nulls ends up empty, and ChooseImageTask reports that as "choose nothing.".
                params.paths = new ArrayList<String>();
                for (String path : photoPaths) {
                    if (path != null) {
                        params.paths.add(path);
                    }
                }
            } else if (cameraFile != null) {
                // Camera shots are always compressed, because isOriginal stays false on this
                // branch.
                params.paths = Arrays.asList(cameraFile.getAbsolutePath());
            } else {
                image.errorMsg = "choose camera cancelled.";
                callback.successCallback(image);
                return;
            }

            params.options = options;
            params.compress = !isOriginal;
            // These limits are passed to UrlFilter.compressImage and are used only when compress
            // is true.
            params.maxHeight = 50;
            params.maxWidth = 100;

            ChooseImageTask task = new ChooseImageTask(callback, image);
            task.startProcessing(params);
        } else {
            // Every result code other than RESULT_OK gives this message, including a cancelled
            // camera capture.
            image.errorMsg = "choose gallery cancelled.";
            callback.successCallback(image);
        }
    }
}
