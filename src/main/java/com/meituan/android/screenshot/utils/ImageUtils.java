/*
 * Helpers for screenshot images: JPEG compression with downsampling, aspect-preserving scaling,
 * capturing a view into a bitmap and pixelating a bitmap, plus dp-to-pixel conversion and building
 * VIEW intents. compressBitmap encodes once, reads only the bounds of that JPEG, derives a sample
 * size from calculateSampleSize, then decodes smaller and encodes again. mosaicBitmap splits the
 * image into square blocks and hands each one to fillMosaicBlock, which works on flat pixel
 * arrays. The methods keep no state of their own.
 */
package com.meituan.android.screenshot.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageUtils {
    static {
        PaladinResources.register("af5b1bfd3cf42d712a7a6d284f4295e3");
    }

    /**
     * Returns a JPEG stream at quality 75 whose dimensions fit roughly within maxSize by maxSize;
     * a null bitmap gives an empty stream, and if the downsampled decode fails the stream keeps
     * the first full-size encoding.
     */
    public static ByteArrayOutputStream compressBitmap(Bitmap bitmap, int maxSize) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; the
            // flag must be cleared again before the real decode below or no bitmap would be
            // returned.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(byteArrayInputStream, null, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(options, maxSize, maxSize);
            // The first input stream was consumed by the bounds decode, so a fresh one is built
            // over the same bytes.
            byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            bitmap = BitmapFactory.decodeStream(byteArrayInputStream, null, options);
            if (bitmap != null) {
                byteArrayOutputStream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
            }
        }
        return byteArrayOutputStream;
    }

    /**
     * Picks the larger of the rounded height and width ratios, so the decoded image shrinks enough
     * in its tighter dimension. Example: 1080x2340 with 500x500 gives height ratio round(4.68)=5
     * and width ratio round(2.16)=2, so 5 is used.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int round;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height <= reqHeight && width <= reqWidth) {
            round = 1;
        } else {
            int round2 = Math.round(((float) height) / ((float) reqHeight));
            round = Math.round(((float) width) / ((float) reqWidth));
            if (round2 >= round) {
                round = round2;
            }
        }
        // Rounding can yield 0 or 1 for small ratios (700/500=1.4 rounds to 1); the result is
        // never below 1, which means no downsampling.
        return round <= 0 ? 1 : round;
    }

    /**
     * Fits the bitmap inside width by height while keeping its aspect ratio by applying the
     * smaller of the two scale factors to both sides.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float wScale = (float) width / (float) w;
        float hScale = (float) height / (float) h;
        // Example: a 200x100 bitmap into 100x100 gives wScale 0.5 and hScale 1.0, so the else
        // branch uses 0.5 and the result is 100x50.
        if (wScale > hScale) {
            width = (int) ((float) w * hScale);
            height = (int) ((float) h * hScale);
        } else {
            width = (int) ((float) w * wScale);
            height = (int) ((float) h * wScale);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap captureView(View view) {
        // Bitmap.createBitmap throws if the view has zero width or height, so the view must
        // already be measured and laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Re-applies the view's current bounds before drawing it onto the canvas.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a mutable ARGB_8888 copy in which every mosaicSize square is replaced by its average
     * colour; the input bitmap is left unchanged.
     */
    public static Bitmap mosaicBitmap(Bitmap bitmap, int mosaicSize) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float size = mosaicSize;
        // Ceiling keeps partial blocks at the right and bottom edges. Example: width 100 with size
        // 30 gives 4 columns, the last starting at x=90.
        int rows = (int) Math.ceil(height / size);
        int columns = (int) Math.ceil(width / size);
        int[] pixelsIn = new int[width * height];
        int[] pixelsOut = new int[width * height];
        bitmap.getPixels(pixelsIn, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                fillMosaicBlock(width, column * mosaicSize, row * mosaicSize, maxX, maxY, mosaicSize, pixelsIn, pixelsOut);
            }
        }
        result.setPixels(pixelsOut, 0, width, 0, 0, width, height);
        return result;
    }

    // Fills one block of the output with the average color of the same block in the input.
    private static void fillMosaicBlock(int width, int startX, int startY, int maxX, int maxY, int size,
                                        int[] pixelsIn, int[] pixelsOut) {
        // Clamping to maxX and maxY shrinks edge blocks, so the x=90 block in a 100-wide image
        // covers only x 90 to 99.
        int endX = Math.min(startX + size - 1, maxX);
        int endY = Math.min(size + startY - 1, maxY);
        int red = 0;
        int green = 0;
        int blue = 0;
        for (int y = startY; y <= endY; y++) {
            int rowOffset = y * width;
            for (int x = startX; x <= endX; x++) {
                int color = pixelsIn[rowOffset + x];
                red += Color.red(color);
                green += Color.green(color);
                blue += Color.blue(color);
            }
        }
        // Count is the real number of pixels in the possibly clamped block, so edge blocks are
        // averaged correctly.
        int count = (endY - startY + 1) * (endX - startX + 1);
        // Integer division truncates, e.g. reds 10, 20, 30 and 41 sum to 101 and average to 25;
        // Color.rgb makes the block fully opaque, discarding input alpha.
        int average = Color.rgb(red / count, green / count, blue / count);
        for (int y = startY; y <= endY; y++) {
            int rowOffset = y * width;
            for (int x = startX; x <= endX; x++) {
                pixelsOut[rowOffset + x] = average;
            }
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. Example: 0.5dp
     * at density 3.0 gives 1.5 + 0.5 = 2.
     */
    public static int dpToPx(Context context, float dpValue) {
        return (int) ((dpValue * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static Intent buildViewIntent(Uri uri) {
        return buildViewIntent(uri, null);
    }

    /**
     * Builds a VIEW intent in the default category for the URI; extras from the bundle are added
     * only when it is non-null.
     */
    public static Intent buildViewIntent(Uri uri, Bundle bundle) {
        Intent result = new Intent("android.intent.action.VIEW", uri);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        if (bundle != null) {
            result.putExtras(bundle);
        }
        return result;
    }
}
