/*
 * Lets a script pre-fetch an image by URL through the ImageDownloader singleton and learn its
 * pixel size. One request is created per call with a listener that answers only two events:
 * success completes with width, height and the requested URL, and failure calls onFail with null.
 * Start, progress and cancel events are ignored, so a cancelled download never answers the script.
 */
package com.dianping.picassomodule.module;

import android.support.annotation.Keep;

import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadListener2;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "moduleImageDownload", isExported = true)
@Keep
public class PMImageDownloadModule {
    static {
        PaladinResources.record("eb6f49bbc4976ca99096d6734236bde9");
    }

    @Keep
    @PCSBMethod
    public void preDownload(PicassoHost host, JSONObject jsonArray, final PicassoCallback callback) {
        final String imageUrl = jsonArray.optString("imageUrl");
        ImageDownloader.getInstance().createRequest(imageUrl, -1, new DownloadListener2() {
            @Override
            public void onDownloadStarted(BaseImageRequest request) {
            }

            @Override
            public void onDownloadProgress(BaseImageRequest request, int progress, int max) {
            }

            @Override
            public void onDownloadSucceed(BaseImageRequest request, ImageResult result) {
                // The size comes from the downloaded ImageResult; the URL is echoed back so a
                // script running several pre-downloads can match each answer to its request.
                JSONObject json = new JSONObject();
                try {
                    json.put("width", result.width);
                    json.put("height", result.height);
                    json.put("imageUrl", imageUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onComplete(json);
            }

            @Override
            public void onDownloadFailed(BaseImageRequest request, ImageResult result) {
                // Failure carries no detail; the script only learns that the download did not
                // succeed.
                callback.onFail(null);
            }

            @Override
            public void onDownloadCanceled(BaseImageRequest request) {
            }
        });
    }
}
