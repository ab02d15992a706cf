/*
 * Shows a still image for one message in two layers. One is a placeholder view that ImageLoader2
 * fills from a thumbnail or original path; the other is an ImagePreView that decodes the local
 * file through ImageSources. When the listener's no-argument event runs, loading is hidden, the
 * placeholder is reloaded and the image is fitted to the screen; the exception event instead puts
 * the not-found drawable in the placeholder. Taps and long presses from the image view go to the
 * base listeners.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.integration.imageloader.ImageLoader2;
import com.sankuai.xm.integration.mediapreviewer.preview.base.PreviewContract;
import com.sankuai.xm.integration.mediapreviewer.preview.base.ImagePreviewContract;
import com.sankuai.xm.integration.mediapreviewer.preview.view.ImagePreView;
import com.sankuai.xm.integration.mediapreviewer.preview.view.MultiTouchListener;
import com.sankuai.xm.integration.mediapreviewer.subsampling.ImageSources;
import com.sankuai.xm.integration.mediapreviewer.subsampling.SubsamplingScaleImageView;

import java.io.File;

/**
 * 预览image页面
 *
 */

public class PreviewImgFragment extends BasePreviewFragment<PreviewContract.PreviewPresenter> implements ImagePreviewContract.ImagePreviewView {
    /**
     * Zoomable view that shows the decoded full image.
     */
    private ImagePreView mPreviewImg;
    /**
     * Lower layer that holds the thumbnail or the failure drawable.
     */
    private View mPlaceHolder;

    static {
        PaladinResources.trace("abebfdd06c2c0fdae110a980194db6d2");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(PaladinResources.resolve(R.layout.xm_sdk_fragment_preview_img), container, false);
        mPreviewImg = (ImagePreView) view.findViewById(R.id.preview_img);
        mPlaceHolder = view.findViewById(R.id.place_holder);
        mProgressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progress_bar);
        // Taps and long presses on the zoomable view go to the base listeners, so a tap finishes
        // the activity and a long press may open the save menu.
        mPreviewImg.setMultiTouchListener(new MultiTouchListener() {
            @Override
            public void onTap() {
                mOnClickListener.onClick(mPreviewImg);
            }

            @Override
            public boolean onLongClick(View view) {
                return mOnLongClickListener.onLongClick(view);
            }
        });
        return view;
    }

    @Override
    public void showPlaceHolder(String path, boolean isOriginal) {
        // isOriginal selects quality 1; a thumbnail uses -1.
        ImageLoader2.load(path)
                .quality(isOriginal ? 1 : -1)
                .placeholder(PaladinResources.resolve(R.drawable.xm_sdk_img_default))
                .error(PaladinResources.resolve(R.drawable.xm_sdk_img_no_exist))
                .into(mPlaceHolder);
    }

    @Override
    public void showPreview(String path) {
        // path is taken as a local file and wrapped in a file Uri.
        mPreviewImg.setImage(ImageSources.fromUri(Uri.fromFile(new File(path))));
        mPreviewImg.setOnImageEventListener(new SubsamplingScaleImageView.d() {
            @Override
            public void a() {
                showLoading(false);
                // Hides loading, reloads the placeholder layer and fits the decoded image to the
                // screen, in that order.
                ImageLoader2.load("").into(mPlaceHolder);
                mPreviewImg.fitToScreen();
            }

            @Override
            public void a(Exception e) {
                showLoading(false);
                // A decode error hides loading and shows the not-found drawable in the placeholder
                // layer, not in mPreviewImg.
                showPreviewFail();
            }
        });
    }

    @Override
    public void showPreviewFail() {
        // The failure image always goes to the placeholder view, which sits under the full-image
        // view.
        ImageLoader2.load(getContext(), PaladinResources.resolve(R.drawable.xm_sdk_img_no_exist)).into(mPlaceHolder);
    }
}
