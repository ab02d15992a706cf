/*
 * Image page of the preview pager. It shows one image item from a BizMixedMediaBean in a network
 * image view that can zoom, and closes the host activity when that image is tapped or clicked.
 */
package com.dianping.bizcomponent.preview.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.dianping.bizcomponent.widgets.videoview.enums.BizMixedMediaType;
import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.imagemanager.DPZoomImageView;
import com.meituan.android.paladin.b;

public class BizImageLoadingLayout extends BizBaseLoadingLayout {

    DPNetworkImageView imageView;

    static {
        b.a("7073f3f04c87da1998982e9b8a444f40");
    }

    public BizImageLoadingLayout(Context context) {
        super(context);
    }

    @Override
    public void creatPreiviewView(BizMixedMediaBean mediaViewHolderBean, boolean canZoom) {

        if (mediaViewHolderBean == null){
            return;
        }

        // Only IMAGE items render, and other types leave the layout empty. The full URL is
        // preferred, with the thumbnail as fallback, and zoom is requested as true whatever
        // canZoom holds.
        if (mediaViewHolderBean.getType() == BizMixedMediaType.IMAGE){
            addNetworkImageView(true, TextUtils.isEmpty(mediaViewHolderBean.getUrl())
                    ?mediaViewHolderBean.getThumbnailUrl():mediaViewHolderBean.getUrl());
        }

    }

    private void addNetworkImageView(boolean canZoom, String url){

        // The image view is inflated once and reused, so the zoom flag and listeners take effect
        // only on the first call; later calls just load the new URL.
        if (imageView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            imageView = (DPNetworkImageView) inflater.inflate(b.a(R.layout.biz_fullscreen_photo_view), this, false);

            // Zoom and tap handling apply only when the inflated view is a DPZoomImageView.
            if (imageView instanceof DPZoomImageView){
                ((DPZoomImageView) imageView).setZoomable(canZoom);
                ((DPZoomImageView) imageView).setOnViewTapListener(this);
            }

            imageView.setOnClickListener(this);
            // -1: loop animated images forever
            imageView.setAnimatedImageLooping(-1);
            addView(imageView);
        }

        imageView.setImage(url);
    }



    @Override
    public void onViewTap(View view, float v, float v1) {
        // A tap finishes the activity only when the layout was built with an Activity context.
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (mContext instanceof Activity) {
            // Clicks from any view other than the image view are ignored.
            if (v == imageView){
                ((Activity) mContext).finish();
            }
        }
    }

    public ImageView getCurrentImageView() {
        return imageView;
    }
}
