/*
 * Blurs a bitmap in one of two ways. renderScriptBlur runs RenderScript's blur intrinsic on a
 * copy, with the radius clamped to 1–25, the range that intrinsic accepts. fastBlur averages a
 * grid of samples spaced radius/2 apart, clamped at the image edges.
 */
package com.sankuai.android.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Stand-in for the maker's share SDK (absent here): blurs a bitmap, with RenderScript or with a
 * plain box blur on the pixels.
 */
public final class BitmapBlurUtil {
    private BitmapBlurUtil() {
    }

    public static Bitmap renderScriptBlur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = RenderScript.create(context);
        try {
            Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Allocation in = Allocation.createFromBitmap(rs, bitmap);
            Allocation result = Allocation.createFromBitmap(rs, out);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setRadius(Math.max(1, Math.min(25, radius)));
            blur.setInput(in);
            blur.forEach(result);
            result.copyTo(out);
            return out;
        } finally {
            rs.destroy();
        }
    }

    public static Bitmap fastBlur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        Bitmap out = canReuseInBitmap && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] src = new int[w * h];
        out.getPixels(src, 0, w, 0, 0, w, h);
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -radius; dy <= radius; dy += Math.max(1, radius / 2)) {
                    for (int dx = -radius; dx <= radius; dx += Math.max(1, radius / 2)) {
                        int xx = Math.min(w - 1, Math.max(0, x + dx));
                        int yy = Math.min(h - 1, Math.max(0, y + dy));
                        int p = src[yy * w + xx];
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        n++;
                    }
                }
                dst[y * w + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        out.setPixels(dst, 0, w, 0, 0, w, h);
        return out;
    }
}
