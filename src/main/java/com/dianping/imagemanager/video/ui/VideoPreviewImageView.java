/*
 * Shows a video's preview picture laid out the way the video itself would be, by replacing the
 * image matrix. The matrix is rebuilt after every layout and every new drawable, from the padded
 * content size and the drawable's intrinsic size.
 */
package com.dianping.imagemanager.video.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.videoview.widget.scale.VideoScaleManager;
import com.dianping.videoview.widget.scale.VideoScaleSize;
import com.dianping.videoview.widget.scale.VideoScaleType;

public class VideoPreviewImageView extends DPNetworkImageView {

    private VideoScaleType mVideoScaleType;

    public VideoPreviewImageView(final Context context) {
        super(context);
    }

    /**
     * type must not be null; it is stored for later matrix builds and also mapped to an ImageView
     * scale type.
     */
    public void setVideoScaleType(VideoScaleType type) {
        mVideoScaleType = type;
        setScaleType(type.toImageScaleType());
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        calAndApplyMatrix();
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        calAndApplyMatrix();
    }

    private void calAndApplyMatrix() {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is applied until the view has a positive content area and a drawable.
        if (viewWidth > 0 && viewHeight > 0 && getDrawable() != null) {
            int videoWidth = getDrawable().getIntrinsicWidth();
            int videoHeight = getDrawable().getIntrinsicHeight();
            Matrix matrix;
            if (isPlaceholder) {
                matrix = new Matrix();
                // Placeholders fit inside half the content box and are never enlarged: a 600x200
                // drawable in a 400x300 box scales by 1/3 and is moved by (100, about 117), which
                // centres it.
                float scale = Math.min(1f, Math.min(viewWidth / 2f / videoWidth, viewHeight / 2f / videoHeight));
                matrix.postScale(scale, scale);
                matrix.postTranslate((viewWidth - videoWidth * scale) / 2f, (viewHeight - videoHeight * scale) / 2f);
            } else {
                VideoScaleSize viewSize = new VideoScaleSize(viewWidth, viewHeight);
                VideoScaleSize videoSize = new VideoScaleSize(videoWidth, videoHeight);
                VideoScaleManager videoScaleManager = new VideoScaleManager(viewSize, videoSize);
                // Real previews take the matrix that VideoScaleManager builds for the stored scale
                // type.
                matrix = videoScaleManager.getImageViewScaleTypeTransMatrix(mVideoScaleType);
            }
            setImageMatrix(matrix);
        }
    }
}
