/*
 * Fetches an image by URL through the activity's image service and crops it to a centred square
 * thumbnail. getAdjustedThumbnail chains getThumbnail, then cropCenterBitmap, then
 * cropSquareBitmap. Each crop step recycles its input when it produces a new bitmap, so callers
 * must not use a bitmap again after passing it in.
 */
package com.dianping.merchant.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dianping.base.activity.DPActivity;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.image.ImageService;
import com.dianping.dataservice.image.impl.ImageRequest;
import com.dianping.dppos.R;
import com.dianping.utils.DSLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ImageUtil {

    /**
     * With a 400x300 source and a 110x110 target, cropCenterBitmap takes the 110x110 centre at
     * (145, 95), and cropSquareBitmap then returns it as is, since it is already square.
     */
    public static Bitmap getAdjustedThumbnail(final Context context, String imageUrl, int targetWidth, int targetHeight) {
        Bitmap thumbnail = getThumbnail(context, imageUrl);
        return cropCenterSquareBitmap(thumbnail, targetWidth, targetHeight);
    }

    /**
     * Blocks the calling thread for up to 2000 ms. Falls back to the merlogo drawable on an empty
     * URL, a context that is not a MerchantActivity, a non-Bitmap result, a timeout or any exception.
     */
    public static Bitmap getThumbnail(final Context context, final String imageUrl) {
        Bitmap thumbnail = null;
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The load runs on a new single-thread executor so that the bounded get below can cap the
        // wait around the synchronous execSync call.
        FutureTask<Bitmap> futureTask = new FutureTask<>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(imageUrl) && context instanceof MerchantActivity) {
                    ImageService imageService = (ImageService) ((MerchantActivity) context).getService("image");
                    ImageRequest request = new ImageRequest(imageUrl, 1, false);
                    Response response = imageService.execSync(request);
                    if (response.result() instanceof Bitmap) {
                        bitmap = (Bitmap) response.result();
                    }
                }
                return bitmap;
            }
        });
        executorService.submit(futureTask);
        try {
            thumbnail = futureTask.get(2000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
        // shutdown accepts no new tasks but does not stop a load that is still running after a
        // timeout.
        executorService.shutdown();
        if (thumbnail == null) {
            thumbnail = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.merlogo);
        }
        return thumbnail;
    }

    public static Bitmap cropCenterSquareBitmap(Bitmap src, int targetWidth, int targetHeight) {
        return cropSquareBitmap(cropCenterBitmap(src, targetWidth, targetHeight));
    }

    public static Bitmap cropCenterBitmap(Bitmap src, int w, int h) {
        int width = src.getWidth();
        int height = src.getHeight();
        // The source is returned unchanged only when both sides are smaller than the target. If
        // just one side is smaller, that side is kept whole: 80x300 with a 110x110 target gives
        // x=0, y=95 and an 80x110 crop.
        if (width < w && height < h)
            return src;
        int x = Math.max((width - w) / 2, 0);
        int y = Math.max((height - h) / 2, 0);

        int cropW = Math.min(width, w);
        int cropH = Math.min(height, h);

        Bitmap cropped = Bitmap.createBitmap(src, x, y, cropW, cropH);
        // createBitmap can hand back the source itself when the region covers the whole bitmap,
        // and recycling it then would destroy the result.
        if (cropped != src) {
            src.recycle();
        }
        return cropped;
    }

    public static Bitmap cropSquareBitmap(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (w == h)
            return bmp;

        Bitmap cropped;
        // Keeps the middle square along the longer side. For example, 200x110 starts at x = 100 -
        // 55 = 45 and gives a 110x110 crop.
        if (w >= h) {
            cropped = Bitmap.createBitmap(bmp, w / 2 - h / 2, 0, h, h);
        } else {
            cropped = Bitmap.createBitmap(bmp, 0, h / 2 - w / 2, w, w);
        }

        if (cropped != bmp) {
            bmp.recycle();
        }
        return cropped;
    }
}
