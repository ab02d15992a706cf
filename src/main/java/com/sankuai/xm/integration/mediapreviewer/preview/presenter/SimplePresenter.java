/*
 * Minimal presenter. It runs the base lookup and, when a full preview file is already on disk,
 * ends loading and shows it; otherwise it relies on the base download listener.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.presenter;

import android.text.TextUtils;

import com.sankuai.xm.integration.mediapreviewer.preview.base.PreviewContract;

/**
 * Desc: SimplePresenter 简单逻辑presenter
 */
public class SimplePresenter extends BasePresenter<PreviewContract.PreviewView> {
    static {
        com.meituan.android.paladin.b.a("ca6e4be5f4acbcd907a88baf37909d3e");
    }

    public SimplePresenter(PreviewContract.PreviewView value) {
        super(value);
    }

    @Override
    public void start() {
        // Stops before the base start() can dereference a missing message or touch a closing view.
        if (null == message || null == value || value.isFinishing()) {
            return;
        }
        super.start();
        if (!TextUtils.isEmpty(previewPath)) {
            value.showLoading(false);
            value.showPreview(previewPath);
        }
    }
}
