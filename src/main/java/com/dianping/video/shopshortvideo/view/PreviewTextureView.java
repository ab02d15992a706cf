/*
 * A TextureView that can be forced to a target size and that scales the camera preview to cover
 * it, keeping aspect ratio and cropping around the center. Callers set the target with
 * setAdapterSize and the buffer size with the two preview setters, then call adapterViewSize once
 * the surface texture exists.
 */
package com.dianping.video.shopshortvideo.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.meituan.android.paladin.b;

public class PreviewTextureView extends TextureView {

    static {
        b.a("b3779adbd1ee0fbc484af85b8228fa8f");
    }

    public PreviewTextureView(Context context) {
        super(context);
    }

    public PreviewTextureView(Context context, AttributeSet attr) {
        super(context, attr);

    }

    /**
     * Target view size in pixels; while either is 0, onMeasure defers to TextureView and no
     * transform is applied.
     */
    private int adapterWidth;
    private int adapterHeight;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private Matrix matrix;

    public void setAdapterSize(int adapterWidth, int adapterHeight) {
        this.adapterWidth = adapterWidth;
        this.adapterHeight = adapterHeight;
        requestLayout();
    }

    public void setPreviewWidth(int previewWidth) {
        mPreviewWidth = previewWidth;
    }

    public void setPreviewHeight(int previewHeight) {
        mPreviewHeight = previewHeight;
    }

    public void adapterViewSize() {
        // Returns until both preview dimensions are set; past this point the surface texture must
        // already be available.
        if (mPreviewWidth == 0 || mPreviewHeight == 0) {
            return;
        }
        SurfaceTexture surfaceTexture = getSurfaceTexture();
        surfaceTexture.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
        this.requestLayout();
        transformPreivew(mPreviewWidth, mPreviewHeight);
    }

    private void transformPreivew(int PreviewWidth, int previewHeight) {
        if (adapterWidth == 0 || adapterHeight == 0) {
            return;
        }
        float relative1 = adapterWidth / (float) PreviewWidth;
        float relative2 = adapterHeight / (float) previewHeight;
        // The larger ratio makes the preview cover the view: a 1080x1920 view and 480x640 preview
        // give 2.25 and 3.0, so 3.0 scales it to 1440x1920, cropping 180 px at each side.
        final float ratio = Math.max(relative1, relative2);
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }
        // Points take these steps in reverse call order: scaled from view size to preview size,
        // centered in the view, then scaled by ratio about the view center.
        matrix.preTranslate((adapterWidth - PreviewWidth) / 2, (adapterHeight - previewHeight) / 2);
        matrix.preScale(PreviewWidth / (float) adapterWidth, previewHeight / (float) adapterHeight);
        matrix.postScale(ratio, ratio, adapterWidth / 2, adapterHeight / 2);
        setTransform(matrix);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapterWidth == 0 || adapterHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(adapterWidth, adapterHeight);
        }
    }
}
