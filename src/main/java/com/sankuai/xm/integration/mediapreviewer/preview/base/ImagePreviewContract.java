/*
 * Extends the base preview view with a placeholder step for still images; it takes an absolute
 * path and whether that path is the original or a thumbnail.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.base;

import com.meituan.android.paladin.PaladinResources;

/**
 * 图片预览契约类
 *
 */

public class ImagePreviewContract {
    static {
        PaladinResources.trace("40d15afb02d6ec074cb89fb18d70a57d");
    }

    public interface ImagePreviewView extends PreviewContract.PreviewView<PreviewContract.PreviewPresenter> {
        /**
         * 展示缩略图
         *
         * @param path       图片绝对路径
         * @param isOriginal true原图，false缩略图
         */
        void showPlaceHolder(String path, boolean isOriginal);
    }
}
