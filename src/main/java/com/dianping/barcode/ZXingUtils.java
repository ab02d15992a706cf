/*
 * Renders text into a barcode bitmap with ZXing and converts dip values to pixels. createBarCode
 * encodes with UTF-8, a margin of 1 and level H error correction. It then paints each set module
 * opaque black and leaves all other pixels fully transparent in an ARGB_8888 bitmap. An encoding
 * failure returns null rather than throwing.
 */
package com.dianping.barcode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.meituan.android.paladin.b;

import java.util.Hashtable;

public class ZXingUtils {
    static {
        b.a("c3b58a30dcb5a92ba44a9b91652ae173");
    }
    /**
     * 生成条形码
     *
     * @param contents    需要生成的内容
     * @param format      编码格式
     * @param desiredWidth  生成图片宽度
     * @param desiredHeight 生成图片高度
     * @return
     */
    public static Bitmap createBarCode(String contents, BarcodeFormat format,
                                       int desiredWidth, int desiredHeight) {

        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        /*
         * 设置容错级别，这里为最高
         */
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        com.google.zxing.common.BitMatrix matrix = null;
        try {
            // MultiFormatWriter picks the encoder by format; a WriterException becomes null, while
            // an IllegalArgumentException for an unsupported format is not caught here.
            matrix = new MultiFormatWriter().encode(contents, format, desiredWidth,
                    desiredHeight, hints);
        } catch (WriterException e) {
            return null;
        }
        if (matrix == null) {
            return null;
        }

        // The bitmap follows the matrix size, which may differ from the desired width and height.
        int width = matrix.getWidth();
        int height = matrix.getHeight();

		/*
         * 二维矩阵转为一维像素数组
		 */
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Row-major index: with width 100, module (3, 2) lands at 2*100+3 = 203. Unset
                    // modules stay 0, which is transparent, not white.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static int dip2px(Context context, float dipValue) {
        if (context == null) {
            // Without a context no density is known, so the value is truncated as if the density
            // were 1.
            return (int) dipValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest for positive input: 10 dip at density 2.75 gives 27.5 + 0.5
        // = 28.0, so 28.
        return (int) (dipValue * scale + 0.5f);
    }

}
