/*
 * A network image view that can redraw a downloaded bitmap as a stretchable nine-patch drawable
 * and can clip its own drawing. After the superclass handles a successful download,
 * onDownloadSucceed rebuilds the image through ImageViewParams, using the edge insets from
 * setEdgeInset and the scale from setImageScale. onDraw applies the clipper before drawing, once
 * getClipper has created it.
 */
package com.dianping.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.picasso.model.params.ImageViewParams;

public class PicassoNetworkImageView extends DPNetworkImageView implements PicassoCanvasClipper.Clippable {
    private PicassoCanvasClipper clipper;

    public PicassoNetworkImageView(Context context) {
        super(context);
    }

    public PicassoNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public PicassoNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Rect mEdgeInsetRect = new Rect();
    /**
     * This is the scale passed to the nine-patch builder. setImageScale only replaces it with
     * positive values, so 0 or -1 leave it unchanged.
     */
    private float mScale = 3;


    @Override
    protected void onDownloadSucceed(BaseImageRequest imageRequest, DownloadContent content) {
        // The request is read before the superclass handles the result. The nine-patch is applied
        // only when the finished request is that same object, so whatever the superclass does to
        // the field doesn't affect the check.
        BaseImageRequest currentRequest = request;
        super.onDownloadSucceed(imageRequest, content);
        //如果设置了edge 走设置绘制逻辑
        if (PicassoUtils.isRectValid(mEdgeInsetRect) && imageRequest == currentRequest) {
            // 0: bitmap 类型的下载内容
            if (content.getType() == 0) {
                Bitmap bitmap = (Bitmap) content.getPayload();
                if (bitmap != null) {
                    Drawable nineDrawable = ImageViewParams.getNinePathPathDrawable(getContext(), bitmap, mScale, mEdgeInsetRect);
                    setImageDrawable(nineDrawable);
                }
            }
        }

    }

    public void setEdgeInset(Rect rect) {
        mEdgeInsetRect = rect;
    }

    public void setImageScale(float scale) {
        if (scale > 0) {
            mScale = scale;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping happens before super.onDraw, so the image is painted inside the clip region.
        if (clipper != null) {
            clipper.clip(canvas);
        }
        super.onDraw(canvas);
    }

    @NonNull
    @Override
    public PicassoCanvasClipper getClipper() {
        if (clipper == null) {
            clipper = new PicassoCanvasClipper();
        }
        return clipper;
    }
}
