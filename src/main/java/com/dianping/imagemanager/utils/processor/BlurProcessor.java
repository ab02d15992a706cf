/*
 * Blurs bitmaps as a BitmapProcessor step: process() calls blur(), which on API 17 and up tries a
 * RenderScript intrinsic blur and falls back to an in-Java stack blur if that throws, while older
 * devices go straight to the stack blur. getKey() depends only on the radius, so processors with
 * equal radii share a key whatever their contexts.
 */
package com.dianping.imagemanager.utils.processor;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.dianping.imagemanager.utils.BitmapProcessor;
import com.meituan.android.paladin.b;

public class BlurProcessor implements BitmapProcessor {
    private Context context;
    private int radius;

    static {
        b.a("415cff5fb8bc3fd9e2281c4146f290aa");
    }

    public BlurProcessor(Context cxt, int radius) {
        this.context = cxt;
        this.radius = radius;
    }

    @Override
    public String getKey() {
        return "dpimage_blur_" + this.radius;
    }

    @Override
    public Bitmap process(Bitmap src) {
        // On success the source bitmap is recycled, so callers must use only the returned one; a
        // null result or any Exception returns the untouched source, while Errors such as
        // OutOfMemoryError pass through.
        try {
            Bitmap ret = blur(this.context, src, this.radius);
            if (ret != null) {
                src.recycle();
                return ret;
            } else {
                return src;
            }
        } catch (Exception e) {
            return src;
        }
    }

    /**
     * A null origin gives null, and neither path writes into origin, so process() can still return
     * it unchanged when blurring fails.
     */
    public static Bitmap blur(Context cxt, Bitmap origin, int radius) {
        if (origin == null) {
            return null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Bitmap out;
            try {
                out = renderScriptBlur(cxt, origin, radius);
            } catch (Exception e) {
                out = stackBlur(origin, radius);
            }

            return out;
        } else {
            return stackBlur(origin, radius);
        }
    }

    @TargetApi(17)
    private static Bitmap renderScriptBlur(Context cxt, Bitmap origin, int radius) {
        Bitmap output = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(cxt);
        try {
            renderScript.setMessageHandler(new RenderScript.RSMessageHandler());
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            Allocation blurInput = Allocation.createFromBitmap(renderScript, origin);
            Allocation blurOutput = Allocation.createFromBitmap(renderScript, output);
            // ScriptIntrinsicBlur accepts radii only above 0 and up to 25; other values throw
            // here, which sends blur() to the stack blur fallback.
            blurScript.setRadius((float) radius);
            blurScript.setInput(blurInput);
            blurScript.forEach(blurOutput);
            blurOutput.copyTo(output);
        } catch (RuntimeException e) {
            output.recycle();
            throw e;
        } finally {
            renderScript.destroy();
        }
        return output;
    }

    private static Bitmap stackBlur(Bitmap origin, int radius) {
        // Works on a mutable copy of origin; a radius below 1 returns null, which process() treats
        // as keeping the source.
        Bitmap bitmap = origin.copy(origin.getConfig(), true);
        if (radius < 1) {
            return null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pix = new int[w * h];
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);
            int wm = w - 1;
            int hm = h - 1;
            int wh = w * h;
            // div is the window width and divsum becomes (radius+1)^2, the total of the triangular
            // weights: with radius 2, div is 5, the weights are 1,2,3,2,1 and divsum is 9.
            int div = radius + radius + 1;
            int[] r = new int[wh];
            int[] g = new int[wh];
            int[] b = new int[wh];
            int[] vmin = new int[Math.max(w, h)];
            int divsum = div + 1 >> 1;
            divsum *= divsum;
            // dv turns a weighted sum into its average by lookup instead of a division per pixel;
            // the largest sum, 255*divsum, stays below its size 256*divsum. With radius 2, a sum
            // of 1800 gives 200.
            int[] dv = new int[256 * divsum];

            for (int rsum = 0; rsum < 256 * divsum; ++rsum) {
                dv[rsum] = rsum / divsum;
            }

            // Ring buffer of the div channel triples now in the window; stackpointer marks its
            // centre entry.
            int[][] stack = new int[div][3];
            int r1 = radius + 1;

            int yw;
            int yi = yw = 0;

            int routsum;
            int goutsum;
            int boutsum;
            int rinsum;
            int ginsum;
            int binsum;
            int rsum;
            int gsum;
            int bsum;
            int x;
            for (int i = 0; i < h; yw += w) {
                rsum = gsum = bsum = routsum = goutsum = boutsum = rinsum = ginsum = binsum = 0;

                int xi;
                // Seeds the window for x=0 with pixels -radius..radius, clamped to 0..wm so edge
                // pixels repeat; outsum gets the left half plus centre, insum the right half, and
                // sum the weighted total.
                for (xi = -radius; xi <= radius; ++xi) {
                    int p = pix[yi + Math.min(wm, Math.max(xi, 0))];
                    int[] sir = stack[xi + radius];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0xff00) >> 8;
                    sir[2] = p & 255;
                    int rbs = r1 - Math.abs(xi);
                    rsum += sir[0] * rbs;
                    gsum += sir[1] * rbs;
                    bsum += sir[2] * rbs;
                    if (xi > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                }

                int stackpointer = radius;

                for (xi = 0; xi < w; ++xi) {
                    // Each step slides the window one pixel right: sum loses outsum, since every
                    // left weight drops by one; the oldest entry leaves outsum and is overwritten
                    // by the pixel at xi+radius+1; insum gains it and sum gains insum; then the
                    // new centre moves from insum to outsum.
                    r[yi] = dv[rsum];
                    g[yi] = dv[gsum];
                    b[yi] = dv[bsum];
                    int rsumLessOut = rsum - routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int[] p1 = stack[(stackpointer - radius + div) % div];
                    routsum -= p1[0];
                    goutsum -= p1[1];
                    boutsum -= p1[2];
                    // Caches the clamped entering index, at most wm, on the first row and reuses
                    // it for every later row.
                    if (i == 0) {
                        vmin[xi] = Math.min(xi + radius + 1, wm);
                    }

                    x = pix[yw + vmin[xi]];
                    p1[0] = (x & 0xff0000) >> 16;
                    p1[1] = (x & 0xff00) >> 8;
                    p1[2] = x & 255;
                    rinsum += p1[0];
                    ginsum += p1[1];
                    binsum += p1[2];
                    rsum = rsumLessOut + rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    stackpointer = (stackpointer + 1) % div;
                    p1 = stack[stackpointer % div];
                    routsum += p1[0];
                    goutsum += p1[1];
                    boutsum += p1[2];
                    rinsum -= p1[0];
                    ginsum -= p1[1];
                    binsum -= p1[2];
                    ++yi;
                }

                ++i;
            }

            for (x = 0; x < w; ++x) {
                rsum = gsum = bsum = routsum = goutsum = boutsum = rinsum = ginsum = binsum = 0;
                // yp is the row offset of the window's top; Math.max(0, yp) repeats row 0 above
                // the image, and yp stops advancing at hm so short images repeat their last row.
                int yp = -radius * w;

                int y;
                for (y = -radius; y <= radius; ++y) {
                    yw = Math.max(0, yp) + x;
                    int[] sir = stack[y + radius];
                    sir[0] = r[yw];
                    sir[1] = g[yw];
                    sir[2] = b[yw];
                    int rbs = r1 - Math.abs(y);
                    rsum += r[yw] * rbs;
                    gsum += g[yw] * rbs;
                    bsum += b[yw] * rbs;
                    if (y > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }

                    if (y < hm) {
                        yp += w;
                    }
                }

                int rof = x;
                int stackpointer = radius;

                for (y = 0; y < h; ++y) {
                    int bss;
                    // The horizontal pass dropped alpha, so the original alpha is taken from pix,
                    // which that pass left untouched.
                    pix[rof] = pix[rof] & 0xff000000 | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                    // yw and rsum are reused as temporaries: yw holds rsum minus routsum, and rsum
                    // briefly holds the index of the entering pixel.
                    yw = rsum - routsum;
                    int gss = gsum - goutsum;
                    bss = bsum - boutsum;
                    int[] sir1 = stack[(stackpointer - radius + div) % div];
                    routsum -= sir1[0];
                    goutsum -= sir1[1];
                    boutsum -= sir1[2];
                    if (x == 0) {
                        // Refilled on the first column with the row offset of y+radius+1, clamped
                        // to hm and multiplied by w.
                        vmin[y] = Math.min(y + r1, hm) * w;
                    }

                    rsum = x + vmin[y];
                    sir1[0] = r[rsum];
                    sir1[1] = g[rsum];
                    sir1[2] = b[rsum];
                    rinsum += sir1[0];
                    ginsum += sir1[1];
                    binsum += sir1[2];
                    rsum = yw + rinsum;
                    gsum = gss + ginsum;
                    bsum = bss + binsum;
                    stackpointer = (stackpointer + 1) % div;
                    sir1 = stack[stackpointer];
                    routsum += sir1[0];
                    goutsum += sir1[1];
                    boutsum += sir1[2];
                    rinsum -= sir1[0];
                    ginsum -= sir1[1];
                    binsum -= sir1[2];
                    rof += w;
                }
            }

            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            return bitmap;
        }
    }
}
