/*
 * Holds per-view switches for the end-of-play layer: whether it appears, which orientation of it
 * was last built, and whether its exit-fullscreen button is offered. Each setter returns this so
 * calls can be chained.
 */
package com.dianping.bizcomponent.widgets.videoview.bean;

import com.meituan.android.paladin.b;

/**
 * dp/mt自己的逻辑配置，差异化
 */
public class BizVideoConfigModel {

    /**
     * 视频播放完成时是否展示播放完成控件
     */
    private boolean isShowComplete = true;

    /**
     * 视频播放完成控件是以横屏还是竖屏的方式展示
     */
    private boolean savedCompletedLayoutIsLandscape = false;

    /**
     * 当VideoView为横屏时，播放完成控件中的横屏退出按钮是否应该展示
     * 辅助变量，视频播放完成时是否有隐藏掉横屏退出业务按钮的业务场景
     */
    protected boolean isShowCompleteFullExit = false;

    static {
        b.a("398ef02b29e3bf5b9fe73e5c13fd3df1");
    }

    public boolean isShowComplete() {
        return isShowComplete;
    }

    public BizVideoConfigModel setShowComplete(boolean showComplete) {
        isShowComplete = showComplete;
        return this;
    }

    public boolean isSavedCompletedLayoutIsLandscape() {
        return savedCompletedLayoutIsLandscape;
    }

    /**
     * BizCusVideoView.showCompletedLayer writes this back each time it inflates a layer. It
     * therefore records the orientation of the layer currently built rather than a caller
     * preference.
     */
    public BizVideoConfigModel setSavedCompletedLayoutIsLandscape(boolean landscape) {
        this.savedCompletedLayoutIsLandscape = landscape;
        return this;
    }

    public boolean isShowCompleteFullExit() {
        return isShowCompleteFullExit;
    }

    public BizVideoConfigModel setShowCompleteFullExit(boolean showCompleteFullExit) {
        isShowCompleteFullExit = showCompleteFullExit;
        return this;
    }
}
