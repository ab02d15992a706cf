/*
 * Converts between Bitmaps and Base64 text: one side compresses a bitmap into memory in the given
 * format and encodes the bytes, the other decodes Base64 and rebuilds a bitmap.
 */
package com.dianping.base.util.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.util.Base642;
import com.dianping.util.Log;
import com.meituan.android.paladin.b;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Utils {

  static {
    b.a("fea93fd628f4408a00f3104c27f4a82a");
  }

  public static String getBitmapStrBase64(Bitmap bitmap, Bitmap.CompressFormat format) {
    ByteArrayOutputStream baos = null;
    try {
      baos = new ByteArrayOutputStream();
      // Quality 100 is the least lossy setting; lossless formats such as PNG ignore it.
      bitmap.compress(format, 100, baos);

      // 转换成base64
      return Base642.encode(baos.toByteArray());
    } catch (Exception e) {
      Log.e("Base64Utils.getBitmapStrBase64", e.getLocalizedMessage());
    } finally {
      if (baos != null) {
        try {
          baos.close();
        } catch (IOException e) {
        }
      }
    }
    // Reached only when compression or encoding threw; the error is logged.
    return null;
  }

  public static Bitmap getBitmapFromBase64Str(String imageBase64) {
    if (imageBase64 == null) return null;
    byte[] yourByte = Base642.decode(imageBase64);
    return BitmapFactory.decodeByteArray(yourByte, 0, yourByte.length);
  }
}
