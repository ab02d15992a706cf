/*
 * Draws map line textures into square ARGB bitmaps: a colored band the width of the line, optional
 * edge lines on both sides, and an optional arrow centered on the band. The square's side is a
 * power of two chosen from the line width and the spacing. Also draws a filled circle bitmap.
 * Debug messages go through MapLog.
 */
package com.meituan.qcs.android.map.business;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Pair;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.android.map.MapLog;

public class LineTextureFactory {

    private static final String TAG;
    //线宽和间距支持的最大值
    private static final int MAX_LINE_WIDTH_SUPPORT = 128;

    static {
        PaladinResources.record("");
        TAG = LineTextureFactory.class.getSimpleName();
    }

    /**
     * alphaRatio in 0..1 becomes 0..255 by rounding, so 0.5 gives 128. The square is not shrunk on
     * this path.
     */
    public static Pair<Bitmap, Float> createLineTexture(int lineWidth, int textureSpacing, Bitmap arrowTexture, int lineColor, float borderWidth, int borderColor, float alphaRatio) {
        return createLineTexture(lineWidth, textureSpacing, arrowTexture, lineColor, borderWidth, borderColor, Math.round(alphaRatio * 255), false);
    }


    /**
     * 创建线纹理
     *
     * @param lineWidth       线的宽度(粗细) 填0：不画纹理
     * @param textureSpacing  纹理重复的间距
     * @param arrowTexture    箭头纹理
     * @param lineColor       线的实心颜色
     * @param borderWidth     线的边沿宽度
     * @param borderColor     线的边沿颜色
     * @param textAlpha       透明度
     * @param enlargeSquareLength 是否缩小过大的纹理正方形边长
     * @return 纹理貼圖
     */
    public static Pair<Bitmap, Float> createLineTexture(int lineWidth, int textureSpacing, Bitmap arrowTexture, int lineColor, float borderWidth, int borderColor, int textAlpha, boolean enlargeSquareLength) {
        MapLog.logDebug(TAG + " createBitmap start ==================================");
        MapLog.logDebug(TAG + " createBitmap --> lineWidth: " + lineWidth + ", textureSpacing: " + textureSpacing
                + ", arrowTexture: " + (null == arrowTexture) + ", borderWidth: " + borderWidth);


        // A width of 0 or less means no texture: the caller gets null, not a Pair.
        if (lineWidth <= 0) {
            MapLog.logDebug(TAG + " createBitmap lineWidth is 0 return null ");
            return null;
        }

        // Out-of-range alpha falls back to fully opaque.
        if (textAlpha < 0 || textAlpha > 255) {
            textAlpha = 255;
        }

        // Width and spacing are capped at 128, spacing is at least the width, and the result is
        // rounded up to a power of two. Width 20 and spacing 50 give 50, log2 ≈ 5.64, ceiling 6,
        // side 64.
        lineWidth = Math.min(lineWidth, MAX_LINE_WIDTH_SUPPORT);
        int spacing = Math.max(lineWidth, textureSpacing);
        spacing = Math.min(spacing, MAX_LINE_WIDTH_SUPPORT);
        double powLength = Math.log(spacing) / Math.log(2);
        powLength = Math.ceil(powLength);
        int useMentionTextureLength = (int) Math.pow(2, powLength);
        MapLog.logDebug(TAG + " createBitmap --> squareLength: " + useMentionTextureLength);
        // Halves the side while it is more than 2.5 times the line width; with width 20, side 64
        // (3.2×) becomes 32 (1.6×). Each halving leaves the ratio above 1.25, so the side stays at
        // least the line width.
        if (enlargeSquareLength){
            float times = 1f * useMentionTextureLength / lineWidth;
            while (times > 2.5){
                powLength -= 1;
                useMentionTextureLength = (int) Math.pow(2, powLength);
                times = 1f * useMentionTextureLength / lineWidth;
                MapLog.logDebug(TAG + " createBitmap --> squareLength is too large, adjust squareLength: " + useMentionTextureLength);
            }
        }


        final Bitmap textureBitmap = Bitmap.createBitmap(useMentionTextureLength, useMentionTextureLength, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(textureBitmap);
        // Clears to transparent so that only the band, the edges and the arrow show.
        canvas.drawColor(0);

        // 画矩形，作为线的背景
        RectF rectF = new RectF();
        // The band is lineWidth wide, centered horizontally, and spans the full height of the
        // square.
        rectF.left = Math.max((useMentionTextureLength - lineWidth) / 2f, 0);
        rectF.top = 0;
        rectF.right = rectF.left + lineWidth;
        rectF.bottom = useMentionTextureLength;
        final Paint paint = new Paint();
        paint.setColor(lineColor);
        // setAlpha replaces the color's own alpha; a lineColor of 0 keeps its transparent paint.
        if (lineColor != 0) {
            paint.setAlpha(textAlpha);
        }
        canvas.drawRect(rectF, paint);
        MapLog.logDebug(TAG + " createBitmap --> rect: " + rectF.toString());

        // 画左边线和右边线
        if (borderWidth > 0 &&
                (borderColor != 0 && borderColor != Color.TRANSPARENT)) {
            // Each edge line is inset by half the stroke so the stroke stays inside the band. A
            // border of 4 on a band from 22 to 42 puts the lines at x 24 and 40.
            paint.reset();
            paint.setColor(borderColor);
            paint.setAlpha(textAlpha);
            paint.setStrokeWidth(borderWidth);
            // 画左边边线
            float leftLineX = rectF.left + borderWidth / 2f;
            float startY = rectF.top;
            float endY = rectF.bottom;
            canvas.drawLine(leftLineX, startY, leftLineX, endY, paint);
            MapLog.logDebug(TAG + " createBitmap --> leftLine: (" + leftLineX + ":" + startY + ", " + leftLineX + ":" + endY + ")");
            // 画右边边线
            float rightLineX = rectF.right - borderWidth / 2f;
            canvas.drawLine(rightLineX, startY, rightLineX, endY, paint);
            MapLog.logDebug(TAG + " createBitmap --> rightLine: (" + rightLineX + ":" + startY + ", " + rightLineX + ":" + endY + ")");
        }
        // 画箭头
        if (arrowTexture != null) {
            paint.reset();
            int originBitmapWidth = arrowTexture.getWidth();
            int originBitmapHeight = arrowTexture.getHeight();
            float tScaleBitmap = originBitmapWidth * 1.0f / originBitmapHeight;
            MapLog.logDebug(TAG + " createBitmap --> originBitmapWidth: " + originBitmapWidth + ", originBitmapHeight: " + originBitmapHeight + ", tScaleBitmap: " + tScaleBitmap);
            float targetBitmapWidth, targetBitmapHeight;
            // 箭头纹理在图片内居中显示，占用线宽的比例是 0.75f
            float rate = 0.75f;
            // The arrow's longer side is set to 0.75 of the line width, limited to the width minus
            // both borders unless that limit is 0 or less. Width 20 with border 4 gives min(12,
            // 15) = 12, and the other side follows the aspect ratio.
            if (tScaleBitmap < 1) { //箭头高 > 箭头宽
                float maxHeight = lineWidth - borderWidth * 2;
                float height = lineWidth * rate;
                float limitedHeight = Math.min(maxHeight, height);
                height = limitedHeight <= 0 ? height : limitedHeight;
                targetBitmapHeight = height;
                targetBitmapWidth = tScaleBitmap * height;
            } else {
                float maxWidth = lineWidth - borderWidth * 2;
                float width = lineWidth * rate;
                float limitedWidth = Math.min(maxWidth, width);
                width = limitedWidth <= 0 ? width : limitedWidth;
                targetBitmapWidth = width;
                targetBitmapHeight = width / tScaleBitmap;
            }
            MapLog.logDebug(TAG + " createBitmap --> targetBitmapWidth: " + targetBitmapWidth + ", targetBitmapHeight: " + targetBitmapHeight);
            float left = (useMentionTextureLength - targetBitmapWidth) / 2;
            float top = (useMentionTextureLength - targetBitmapHeight) / 2;
            final Matrix matrix = new Matrix();
            // A single scale taken from the width keeps the arrow's aspect ratio, and the
            // translate then centers it in the square.
            float scale = targetBitmapWidth / originBitmapWidth;
            MapLog.logDebug(TAG + " createBitmap --> left: " + left + ", top: " + top + ", scale: " + scale);
            matrix.postScale(scale, scale); // 长和宽放大缩小的比例
            matrix.postTranslate(left, top);
            canvas.drawBitmap(arrowTexture, matrix, paint);
        }

        MapLog.logDebug(TAG + " createBitmap end ==================================");

        // The second value is the larger of the side and the capped line width.
        return new Pair<>(textureBitmap, (float) Math.max(useMentionTextureLength, lineWidth));
    }

    /**
     * circleRadius must be positive, since Bitmap.createBitmap rejects a zero size. The result is
     * a square of side 2×circleRadius with an anti-aliased circle filling it.
     */
    public static Bitmap createCircleBitmap(int color, int circleRadius ) {
        Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(color);

        Bitmap circleBitmap = Bitmap.createBitmap(circleRadius * 2, circleRadius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        canvas.drawCircle(circleRadius, circleRadius, circleRadius, pointPaint);
        return circleBitmap;
    }
}
