/*
 * Fetches a thumbnail bitmap for sharing from an image URL and falls back to the app icon. The
 * image request runs on a one-off single-thread executor, and the calling thread waits at most
 * 2000 ms for it. An empty URL, a context that is not a DPActivity, a result that is not a Bitmap,
 * a timeout or any exception all leave the result null, and ConfigUtil.getAppIcon then supplies
 * the icon.
 */
package com.dianping.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.app.DPActivity;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.image.ImageService;
import com.dianping.dataservice.image.impl.ImageRequest;
import com.dianping.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ImageUtils {

    /**
     * 根据传入的ImageUrl 获取 Bitmap 的缩略图，如果失败或者 url 为空，则读取应用图标
     */
    public static Bitmap getThumbnail(final Context context, final String imageUrl) {
        Bitmap oriIcon = null;

        // A new executor is created for every call and shut down after the wait.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        FutureTask<Bitmap> futureTask = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                Bitmap icon = null;
                if (!TextUtils.isEmpty(imageUrl) && context instanceof DPActivity) {
                    ImageService imageService = (ImageService) ((DPActivity) context).getService("image");
                    ImageRequest req = new ImageRequest(imageUrl, 1, false);
                    Response resp = null;
                    // execSync blocks only the worker thread; the caller is bounded by the timed
                    // get below.
                    resp = imageService.execSync(req);

                    if (resp.result() instanceof Bitmap) {
                        icon = (Bitmap) resp.result();
                    }
                }
                return icon;
            }

        });
        executorService.submit(futureTask);

        try {
            // Throws TimeoutException after 2000 ms, and ExecutionException when call throws, for
            // example when resp is null; both are caught below.
            oriIcon = futureTask.get(2000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            //exception时，对oriIcon不处理，保持为null
            Log.e(e.toString());
        }
        // shutdown does not interrupt a running task, so after a timeout the request may still
        // finish in the background.
        executorService.shutdown();

        if (oriIcon == null){
            oriIcon = ConfigUtil.getAppIcon(context);
        }        
        return oriIcon;
    }
}
