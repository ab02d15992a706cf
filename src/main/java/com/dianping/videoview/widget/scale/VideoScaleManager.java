/*
 * Builds Matrix transforms that fit a video of one size into a view of another, imitating
 * ImageView scale types. getScaleMatrix picks a fill mode and returns per-axis scale factors taken
 * about a pivot derived from the view size. FIT_XY is the identity, which leaves content filling
 * the view, and the other modes shrink or stretch an axis from there.
 * getImageViewScaleTypeTransMatrix instead builds a uniform scale plus a pixel translation for an
 * ImageView in MATRIX mode. Both read the constructor's sizes on every call.
 */
package com.dianping.videoview.widget.scale;

import android.graphics.Matrix;
import android.widget.ImageView;

import com.meituan.android.paladin.b;

public class VideoScaleManager {

    /**
     * A zero width or height here gives an infinite or NaN factor through float division, not an
     * exception.
     */
    private VideoScaleSize mViewSize;
    private VideoScaleSize mVideoSize;

    static {
        b.a("a4a27cafea23b7e7dc5ed3d108c92f8c");
    }

    public VideoScaleManager(VideoScaleSize viewSize, VideoScaleSize videoSize) {
        this.mViewSize = viewSize;
        this.mVideoSize = videoSize;
    }

    /**
     * A type with no case returns null through default, and a null fillType throws
     * NullPointerException from the enum switch.
     */
    public Matrix getScaleMatrix(VideoScaleType fillType) {
        Matrix mMatrix = null;

        switch (fillType) {
            case FIT_X:
                mMatrix = fitX();
                break;
            case FIT_XY:
                mMatrix = fitXY();
                break;
            case FIT_CENTER:
                mMatrix = fitCenter();
                break;
            case FIT_START:
                mMatrix = fitStart();
                break;
            case FIT_END:
                mMatrix = fitEnd();
                break;
            case CENTER:
                mMatrix = getOriginalScale(PivotPoint.CENTER);
                break;
            case CENTER_TOP_CROP:
                mMatrix = getCropScale(PivotPoint.CENTER_TOP);
                break;
            case CENTER_CROP:
                mMatrix = getCropScale(PivotPoint.CENTER);
                break;
            case CENTER_BOTTOM_CROP:
                mMatrix = getCropScale(PivotPoint.CENTER_BOTTOM);
                break;
            case CENTER_INSIDE:
                mMatrix = centerInside();
                break;
            default:
                break;
        }

        return mMatrix;
    }

    /*
    仿造ImageViewScaleType实现几种缩放形式
     */

    private Matrix getMatrix(float scaleX, float scaleY, float pivotX, float pivotY) {
        Matrix mMatrix = new Matrix();
        mMatrix.setScale(scaleX, scaleY, pivotX, pivotY);
        return mMatrix;
    }

    /**
     * Anchors become view pixels: left and top are 0, center is half, right and bottom are the
     * full width or height.
     */
    private Matrix getMatrix(float scaleX, float scaleY, PivotPoint pivotPoint) {
        Matrix mMatrix;
        switch (pivotPoint) {
            case LEFT_TOP:
                mMatrix = getMatrix(scaleX, scaleY, 0, 0);
                break;
            case LEFT_CENTER:
                mMatrix = getMatrix(scaleX, scaleY, 0, mViewSize.getHeight() / 2f);
                break;
            case LEFT_BOTTOM:
                mMatrix = getMatrix(scaleX, scaleY, 0, mViewSize.getHeight());
                break;
            case CENTER_TOP:
                mMatrix = getMatrix(scaleX, scaleY, mViewSize.getWidth() / 2f, 0);
                break;
            case CENTER:
                mMatrix = getMatrix(scaleX, scaleY, mViewSize.getWidth() / 2f, mViewSize.getHeight() / 2f);
                break;
            case CENTER_BOTTOM:
                mMatrix = getMatrix(scaleX, scaleY, mViewSize.getWidth() / 2f, mViewSize.getHeight());
                break;
            case RIGHT_TOP:
                mMatrix = getMatrix(scaleX, scaleY, mViewSize.getWidth(), 0);
                break;
            case RIGHT_CENTER:
                mMatrix = getMatrix(scaleX, scaleY, mViewSize.getWidth(), mViewSize.getHeight() / 2f);
                break;
            case RIGHT_BOTTOM:
                mMatrix = getMatrix(scaleX, scaleY, mViewSize.getWidth(), mViewSize.getHeight());
                break;
            default:
                throw new IllegalArgumentException("Illegal PivotPoint");
        }

        return mMatrix;
    }

    /**
     * 等比例拉伸保持比例，适中，可能有黑边
     */
    private Matrix getFitScale(PivotPoint pivotPoint) {
        // The axis with the smaller ratio stays at 1 and the other shrinks, so both factors are at
        // most 1; view 1080x1080 and video 1920x1080 give ratioX 0.5625 and ratioY 1, so scaleX is
        // 1 and scaleY is 0.5625, leaving bands placed by the pivot.
        float ratioX = (float) mViewSize.getWidth() / mVideoSize.getWidth();
        float ratioY = (float) mViewSize.getHeight() / mVideoSize.getHeight();
        float minRatio = Math.min(ratioX, ratioY);

        float scaleX = minRatio / ratioX;
        float scaleY = minRatio / ratioY;
        return getMatrix(scaleX, scaleY, pivotPoint);
    }

    /**
     * 不保持比例拉伸，充满
     */
    private Matrix fitXY() {
        return getMatrix(1, 1, PivotPoint.LEFT_TOP);
    }

    /**
     * 等比例缩放完整显示，左上对齐
     */
    private Matrix fitStart() {
        return getFitScale(PivotPoint.LEFT_TOP);
    }

    /**
     * 等比例缩放完整显示，居中对齐
     */
    private Matrix fitCenter() {
        return getFitScale(PivotPoint.CENTER);
    }

    /**
     * 等比例缩放完整显示，右下对齐
     */
    private Matrix fitEnd() {
        return getFitScale(PivotPoint.RIGHT_BOTTOM);
    }

    /**
     * 宽度一致，高边自适应，保持中心对齐，可能会被截取
     */
    private Matrix fitX() {
        // scaleY equals ratioX / ratioY, so the width fills the view; view 1080x1920 and video
        // 1920x1080 give 0.5625 × 1080 / 1920 ≈ 0.316, and a value above 1 overflows vertically.
        int viewWidth = mViewSize.getWidth();
        int viewHeight = mViewSize.getHeight();
        int videoWidth = mVideoSize.getWidth();
        int videoHeight = mVideoSize.getHeight();

        float scaleX = 1;
        float scaleY = (float) videoHeight / videoWidth * viewWidth / viewHeight;
        return getMatrix(scaleX, scaleY, PivotPoint.CENTER);
    }

    private Matrix getOriginalScale(PivotPoint pivotPoint) {
        int viewWidth = mViewSize.getWidth();
        int viewHeight = mViewSize.getHeight();
        int videoWidth = mVideoSize.getWidth();
        int videoHeight = mVideoSize.getHeight();

        // A 640x360 video in a 1280x720 view gives 0.5 on both axes; a video larger than the view
        // gives factors above 1.
        float scaleX = videoWidth / (float) viewWidth;
        float scaleY = videoHeight / (float) viewHeight;
        return getMatrix(scaleX, scaleY, pivotPoint);
    }

    private Matrix getCropScale(PivotPoint pivotPoint) {
        float ratioX = (float) mViewSize.getWidth() / mVideoSize.getWidth();
        float ratioY = (float) mViewSize.getHeight() / mVideoSize.getHeight();
        // Mirrors getFitScale with the larger ratio, so both factors are at least 1; the earlier
        // 1080x1080 / 1920x1080 case gives scaleX ≈ 1.778 and scaleY 1, cropping the sides.
        float maxRatio = Math.max(ratioX, ratioY);

        float scaleX = maxRatio / ratioX;
        float scaleY = maxRatio / ratioY;
        return getMatrix(scaleX, scaleY, pivotPoint);
    }

    private Matrix centerInside() {
        // Equal sizes count as fitting and keep the original scale.
        if (mVideoSize.getWidth() <= mViewSize.getWidth() && mVideoSize.getHeight() <= mViewSize.getHeight()) {
            return getOriginalScale(PivotPoint.CENTER);
        }
        return fitCenter();
    }

    /**
     * Set the ImageView scale type
     *
     * @param view      ImageView or it's subclass instance
     * @param fillStyle the {@link VideoScaleType} to apply
     */
    public void setImageViewScaleType(ImageView view, VideoScaleType fillStyle) {
        ImageView.ScaleType sc = fillStyle.toImageScaleType();
        view.setScaleType(sc);
        Matrix transmat = null;
        // Only MATRIX needs an explicit image matrix; which fill styles map to it is decided by
        // toImageScaleType.
        if (sc == ImageView.ScaleType.MATRIX) {
            transmat = getImageViewScaleTypeTransMatrix(fillStyle);
            view.setImageMatrix(transmat);
        }
    }

    public Matrix getImageViewScaleTypeTransMatrix(VideoScaleType fillStyle) {
        // Scale is applied before translation, so offsets are in view pixels, and types without a
        // case return the identity. For view 1080x1920 and video 1920x1080, FIT_X uses ratio
        // 0.5625, giving a scaled height of 607.5 and a y offset of 656.25. CENTER_TOP_CROP uses
        // ≈1.778, giving a width of ≈3413 and an x offset of ≈ -1167.
        Matrix transmat;
        transmat = new Matrix();
        float vw = mViewSize.getWidth();
        float vh = mViewSize.getHeight();
        float ratioX = vw / mVideoSize.getWidth();
        float ratioY = vh / mVideoSize.getHeight();
        float ratio;
        switch (fillStyle) {
            case FIT_X:
                ratio = ratioX;
                transmat.postScale(ratio, ratio);
                transmat.postTranslate((vw - mVideoSize.getWidth() * ratio) / 2f, (vh - mVideoSize.getHeight() * ratio) / 2f);
                break;
            case CENTER_TOP_CROP:
                ratio = Math.max(ratioX, ratioY);
                transmat.postScale(ratio, ratio);
                transmat.postTranslate((vw - mVideoSize.getWidth() * ratio) / 2f, 0);
                break;
            case CENTER_BOTTOM_CROP:
                ratio = Math.max(ratioX, ratioY);
                transmat.postScale(ratio, ratio);
                transmat.postTranslate((vw - mVideoSize.getWidth() * ratio) / 2f, vh - mVideoSize.getHeight() * ratio);
                break;
        }
        return transmat;
    }
}
