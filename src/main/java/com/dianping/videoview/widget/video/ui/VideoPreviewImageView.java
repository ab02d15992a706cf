/*
 * Displays a video cover image and replaces the view's image matrix each time layout runs or a new
 * drawable is set, both paths funnelling into calAndApplyMatrix. A placeholder drawable is shrunk
 * to at most half the padded content area and centered, never enlarged. A real frame gets the
 * matrix VideoScaleManager builds for the stored VideoScaleType; when a rotation degree is set,
 * that manager is sized with the rotated frame's bounding box, and the rotation is prepended so it
 * runs before the scaling. The scale type and degree are only stored by their setters and take
 * effect at the next layout or drawable change.
 */
package com.dianping.videoview.widget.video.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.dianping.imagemanager.DPImageView;
import com.dianping.videoview.widget.scale.VideoScaleManager;
import com.dianping.videoview.widget.scale.VideoScaleSize;
import com.dianping.videoview.widget.scale.VideoScaleType;

/**
 * 这个类专门用作视频的封面的展示
 * 1）按照给定的ScaleType进行缩放
 * 2）如果有旋转需要的话，那么根据旋转进行缩放
 */
public class VideoPreviewImageView extends DPImageView {

    /**
     * Read only in the non-placeholder branch, where it is handed to VideoScaleManager to pick the
     * matrix.
     */
    private VideoScaleType mVideoScaleType;
    // 旋转的角度
    private int rotateDegree;

    static {
        com.meituan.android.paladin.b.a("b775088d71e7476df96c83ee57efc609");
    }

    public VideoPreviewImageView(Context context) {
        super(context);
        setAnimatedImageLooping(0);
    }

    public void setVideoScaleType(VideoScaleType videoScaleType) {
        mVideoScaleType = videoScaleType;
        // Also pushes the matching ImageView scale type to the superclass; the computed matrix
        // itself is applied separately at layout or drawable change.
        setScaleType(mVideoScaleType.toImageScaleType());
    }

    /**
     * 设置旋转角度
     * @param rotateDegree 旋转角度
     */
    public void setRotateDegree(int rotateDegree) {
        // Nothing is recomputed here, so a new degree shows only after the next onLayout or
        // drawable set.
        this.rotateDegree = rotateDegree;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super.onLayout so getWidth and getHeight already hold the new size.
        calAndApplyMatrix();
    }

    @Override
    protected void setImageDrawableInternal(Drawable drawable, boolean fromswaped, boolean fromPriority) {
        super.setImageDrawableInternal(drawable, fromswaped, fromPriority);
        // Runs after the superclass has taken the drawable, so getDrawable returns the new one
        // with its intrinsic size.
        calAndApplyMatrix();
    }

    /**
     * 1）占位图的话，走占位图的处理方式
     * 2）按照缩放方式进行处理
     */
    private void calAndApplyMatrix() {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first layout the size is zero and nothing is applied; the onLayout call sets
        // the matrix later.
        if (viewWidth <= 0 || viewHeight <= 0 || getDrawable() == null) return;

        int frameWidth = getDrawable().getIntrinsicWidth();
        int frameHeight = getDrawable().getIntrinsicHeight();
        Matrix matrix;
        if (isPlaceholder) { // 占位图
            matrix = new Matrix();
            // Fits the placeholder into half the area without enlarging it: view 400x300 and frame
            // 400x400 give min(200/400, 150/400) = 0.375, so it is drawn 150x150; a 100x100 frame
            // gives min(1, 2, 1.5) = 1 and stays at its own size.
            float ratio = Math.min(1f, Math.min((float) viewWidth / 2 / (float) frameWidth, (float) viewHeight / 2 / (float) frameHeight));
            matrix.postScale(ratio, ratio);
            // Centers the scaled image: for the 150x150 case above the offsets are (400-150)/2 =
            // 125 and (300-150)/2 = 75.
            matrix.postTranslate((viewWidth - (float) frameWidth * ratio) / 2, (viewHeight - (float) frameHeight * ratio) / 2);
        } else {
            VideoScaleSize scaleSize = new VideoScaleSize(viewWidth, viewHeight);
            VideoScaleSize videoSize;
            // A nonzero degree uses the bounds of the rotated frame, so scaling works on the rotated frame.
            RectF rotatedBounds = new RectF(0, 0, frameWidth, frameHeight);
            if (rotateDegree != 0){
                Matrix rotation = new Matrix();
                rotation.setRotate(rotateDegree);
                rotation.mapRect(rotatedBounds);
                // The bounding box of the rotated frame sets the size to fit: 90 degrees on
                // 1920x1080 maps to left -1080, top 0, right 0, bottom 1920, so the manager sees
                // 1080x1920; other angles give fractional sizes, which are rounded.
                videoSize = new VideoScaleSize(Math.round(rotatedBounds.width()), Math.round(rotatedBounds.height()));
            } else {
                videoSize = new VideoScaleSize(frameWidth, frameHeight);
            }
            VideoScaleManager scaleManager = new VideoScaleManager(scaleSize, videoSize);
            matrix = scaleManager.getImageViewScaleTypeTransMatrix(mVideoScaleType);
            // Pre-concatenation runs the last-added step first, so each point is rotated about the
            // origin, shifted by minus the bounds' top-left corner so the rotated frame starts at
            // (0,0), and only then scaled; for 90 degrees on 1920x1080 the shift is +1080 in x.
            if (rotateDegree != 0) {
                // 这意味着会有旋转
                matrix.preTranslate(-rotatedBounds.left, -rotatedBounds.top);
                matrix.preRotate(rotateDegree, 0, 0);
            }
        }

        // Replaces whatever matrix was set before, so every change of size, drawable, degree or
        // type must pass through here.
        setImageMatrix(matrix);
    }

}
