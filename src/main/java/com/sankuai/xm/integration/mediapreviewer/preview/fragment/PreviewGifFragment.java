/*
 * Shows an animated GIF for one message. onCreateView inflates the GIF view and the progress bar
 * and attaches the base tap and long-press listeners to the GIF view. showPreview sizes the view
 * from the width and height parsed out of the message's origin URL and then has ImageLoader2 load
 * the path as a GIF that plays on its own, with default and not-found drawables. showPreviewFail
 * puts the not-found drawable into the same view.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.UriUtils;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.integration.imageloader.ImageLoader2;
import com.sankuai.xm.integration.mediapreviewer.preview.base.PreviewContract;

/**
 * gif动图展示用的fragment
 */

public class PreviewGifFragment extends BasePreviewFragment<PreviewContract.PreviewPresenter> implements PreviewContract.PreviewView<PreviewContract.PreviewPresenter> {
    private View mPreviewGif;

    static {
        PaladinResources.trace("5183376abe19d01821a5afeb35d935eb");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(PaladinResources.resolve(R.layout.xm_sdk_fragment_preview_gif), container, false);
        mPreviewGif = view.findViewById(R.id.preview_gif);
        mProgressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progress_bar);
        // These listeners sit on the GIF view itself; the base class puts the tap listener on the
        // root view as well.
        mPreviewGif.setOnClickListener(mOnClickListener);
        mPreviewGif.setOnLongClickListener(mOnLongClickListener);
        return view;
    }

    @Override
    public void showPreview(String path) {
        // Needs the presenter's message to be set; the adapter sets it when it creates this
        // fragment.
        Message message = mPresenter.getMessage();
        String originUrl = message.getOriginUrl();
        // 获得图片实际宽高, 作为placeholder的宽高展示.
        int[] msgSize = UriUtils.scaleSize(UriUtils.parseWidth(originUrl), UriUtils.parseHeight(originUrl), Resources.getSystem().getDisplayMetrics().widthPixels, 0);
        // The layout params are changed before the load starts, so the placeholder drawable shows
        // at the scaled size.
        ViewGroup.LayoutParams params = mPreviewGif.getLayoutParams();
        params.width = msgSize[0];
        params.height = msgSize[1];
        ImageLoader2.load(path)
                .placeholder(PaladinResources.resolve(R.drawable.xm_sdk_img_default))
                .error(PaladinResources.resolve(R.drawable.xm_sdk_img_no_exist))
                .asGif()
                .autoPlay(true)
                .into(mPreviewGif);
    }

    @Override
    public void showPreviewFail() {
        // The failure image replaces whatever the GIF view showed.
        ImageLoader2.load(getContext(), PaladinResources.resolve(R.drawable.xm_sdk_img_no_exist)).into(mPreviewGif);
    }
}
