/*
 * Loads and sizes local image files: it decodes a file to a Bitmap with an optional sample factor,
 * reads only its dimensions, fits a size into a min/max box and chooses a power-of-two sample
 * factor. Sizes travel as ImageSize values, so the size helpers can feed the sampleSize argument
 * of getBitmapByImagePath.
 */
package com.dianping.base.util.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dianping.util.Log;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtil {

  static {
    b.a("425f6fba011b80a54c774a3731dc57a7");
  }

  public static Bitmap getBitmapByImagePath(String path) {
    return getBitmapByImagePath(path, 1);
  }

  /**
   * Returns null for an empty path, a missing file or undecodable data; sampleSize 2 decodes at
   * half width and half height.
   */
  public static Bitmap getBitmapByImagePath(String path, int sampleSize) {
    if (TextUtils.isEmpty(path)) return null;
    Bitmap tarBitmap = null;
    BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
    bitmapFactoryOptions.inSampleSize = sampleSize;
    bitmapFactoryOptions.inDither = false;
    bitmapFactoryOptions.inPurgeable = true;
    bitmapFactoryOptions.inInputShareable = true;
    bitmapFactoryOptions.inTempStorage = new byte[16 * 1024];
    FileInputStream in = null;
    try {
      in = new FileInputStream(path);
      tarBitmap = BitmapFactory.decodeStream(in, null,
          bitmapFactoryOptions);
    } catch (FileNotFoundException e) {
      Log.i("ImagePickerJsHandler", e.getLocalizedMessage());
    } finally {
      closeQuietly(in);
    }

    return tarBitmap;
  }

  public static ImageSize getBitmapSizeByImagePath(String imgPath) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Reads only the header, so no pixels are allocated and the size lands in outWidth and
    // outHeight; a missing file reports 0 by 0.
    options.inJustDecodeBounds = true;
    FileInputStream in = null;
    try {
      in = new FileInputStream(imgPath);
      BitmapFactory.decodeStream(in, null, options);
    } catch (FileNotFoundException e) {
      Log.i("ImagePickerJsHandler", e.getLocalizedMessage());
      return new ImageSize(0, 0);
    } finally {
      closeQuietly(in);
    }
    return new ImageSize(options.outWidth, options.outHeight);
  }

  private static void closeQuietly(FileInputStream in) {
    if (in == null) return;
    try {
      in.close();
    } catch (IOException ignored) {
    }
  }

  /**
   * 将图片尺寸resize在一个范围内
   */
  public static ImageSize resize(ImageSize imageSize, float maxWidth,
      float maxHeight, float minWidth, float minHeight) {

    // Scales both sides by one factor, truncated to int. A size already in the box, one too wide
    // but too short, or one too narrow but too tall comes back unchanged.
    int width = imageSize.getWidth();
    int height = imageSize.getHeight();

    if (width >= minWidth && width <= maxWidth && height >= minHeight
        && height <= maxHeight) {
      return imageSize;
    }
    if (width > maxWidth && height < minHeight) {
      return imageSize;
    }
    if (width < minWidth && height > maxHeight) {
      return imageSize;
    }

    float outputQuality = 1.0f;
    // Both at or over the max: the larger shrink factor is used, raised to at least the min
    // factor, e.g. 2000x1000 in max 500x500, min 100x100 gives max(0.25, 0.5) = 0.5, so 1000x500.
    if (width >= maxWidth && height >= maxHeight) {
      float widthQualityMax = maxWidth / (float) width;
      float heightQualityMax = maxHeight / (float) height;
      outputQuality = Math.max(widthQualityMax, heightQualityMax);
      float widthQualityMin = minWidth / (float) width;
      float heightQualityMin = minHeight / (float) height;
      float qualityMin = Math.max(widthQualityMin, heightQualityMin);
      if (qualityMin != 0f) {
        outputQuality = Math.max(outputQuality, qualityMin);
      }
    } else if (width < minWidth && height < minHeight) {
      // Both under the min: the larger growth factor is capped by the smaller max factor, e.g.
      // 50x20 in min 100x100, max 400x400 gives min(5, 8) = 5, so 250x100.
      float widthQualityMin = minWidth / (float) width;
      float heightQualityMin = minHeight / (float) height;
      outputQuality = Math.max(widthQualityMin, heightQualityMin);
      float widthQualityMax = maxWidth / (float) width;
      float heightQualityMax = maxHeight / (float) height;
      float qualityMax = Math.min(widthQualityMax, heightQualityMax);
      outputQuality = Math.min(outputQuality, qualityMax);
    } else if (width > maxWidth && height <= maxHeight && height >= minHeight) {
      // Only width over the max: shrink to maxWidth unless height would drop under minHeight, e.g.
      // 1000x200 in the box above gives max(0.5, 0.5) = 0.5.
      outputQuality = maxWidth / (float) width;
      float qualityMin = minHeight / (float) height;
      if (qualityMin != 0f) {
        outputQuality = Math.max(outputQuality, qualityMin);
      }
    } else if (height > maxHeight && width <= maxWidth && width >= minWidth) {
      outputQuality = maxHeight / (float) height;
      float qualityMin = minWidth / (float) width;
      if (qualityMin != 0f) {
        outputQuality = Math.max(outputQuality, qualityMin);
      }
    } else if (width < minWidth) {
      // What is left has one side under its min and the other in range, and that side is grown to
      // its min.
      outputQuality = minWidth / (float) width;
    } else if (height < minHeight) {
      outputQuality = minHeight / (float) height;
    }

    int outputX = (int) ((float) width * outputQuality);
    int OutputY = (int) ((float) height * outputQuality);

    return new ImageSize(outputX, OutputY);
  }

  // 根据请求的宽和高、以及图片实际的宽和高计算SampleSize
  public static int calculateInSampleSize(ImageSize imageSize,
      ImageSize requestSize) {
    // Raw height and width of image
    final int height = imageSize.getHeight();
    final int width = imageSize.getWidth();
    final int reqHeight = requestSize.getHeight();
    final int reqWidth = requestSize.getWidth();

    int inSampleSize = 1;

    // Example: 4000x3000 for a 1000x750 request halves to 2000x1500; 2000 > 1000 and 1500 > 750
    // double the factor to 2, then 1000 > 1000 fails, giving 2.
    if (height > reqHeight || width > reqWidth) {

      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and
      // keeps both
      // height and width larger than the requested height and width.
      while ((halfHeight / inSampleSize) > reqHeight
          && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }
}
