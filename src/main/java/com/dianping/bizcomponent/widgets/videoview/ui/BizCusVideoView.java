/*
 * Adds an end-of-play layer with a replay button, and optionally an exit-fullscreen button, to the
 * abstract video view, driven by a BizVideoConfigModel. On non-looping completion the layer is
 * inflated in a fullscreen or normal layout, added once to the container, and the control panel is
 * marked as ended. An orientation change while the layer shows rebuilds it in the matching layout.
 * removeOverlays, which the base class calls from setVideo, start and stop, takes the layer away
 * again.
 */
package com.dianping.bizcomponent.widgets.videoview.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.bizcomponent.widgets.videoview.bean.BizVideoConfigModel;
import com.dianping.dppos.R;
import com.dianping.shield.framework.ShieldPlatformCustomization;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;
import com.dianping.videoview.widget.video.ui.panelitem.BasicControlPanelItem;
import com.dianping.videoview.widget.video.ui.panelitem.PanelSeekBar;
import com.dianping.videoview.widget.video.ui.panelitem.VolumnItem;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class BizCusVideoView extends BizAbstractVideoView {
    /**
     * Tracks whether completedLayer is in the container, so it is never added twice and is removed
     * only when present.
     */
    private boolean isCompletedLayerAdded = false;
    BizVideoPlayFinishedLayer completedLayer;

    private BizVideoConfigModel configModel = new BizVideoConfigModel();

    static {
        b.a("9d36b402f42b4b9524edc9b0d5c36343");
    }

    public BizCusVideoView(Context context) {
        this(context, null);
    }

    public BizCusVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BizCusVideoView(Context context, int defaultStyle) {
        super(context, defaultStyle);
        init();
    }

    public BizCusVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The loading icon and seekbar styling apply only when the app id is 1.
        if (ShieldPlatformCustomization.INSTANCE.getAppID() == 1) {
            //set loading icon
            setLoadingIconResId(b.a(R.drawable.biz_video_loading));
            //set seekbar progress
            List<PanelSeekBar> seekBars = getCurrentPanelItemForType(PanelSeekBar.class, null);
            if (seekBars != null && seekBars.size() > 0) {
                for (PanelSeekBar item : seekBars) {
                    item.setProgressDrawable(getResources().getDrawable(b.a(R.drawable.biz_mt_videoplayer_progressbar_bg)));
                }
            }
        }
        setBackgroundResource(android.R.color.black);
    }

    @Override
    protected void OnFullScreenStatusChanged(boolean status, int direction) {
        super.OnFullScreenStatusChanged(status, direction);
        // Orientation values 0 and 8 count as landscape. The layer is rebuilt only when this
        // differs from the orientation recorded when it was inflated.
        boolean landscape = mCurrentOrientation == 0 || mCurrentOrientation == 8;
        if (isCompletedLayerAdded && completedLayer != null) {
            // 横竖屏切换后重建播放完成控件
            if (landscape != configModel.isSavedCompletedLayoutIsLandscape()) {
                // Clearing the flag first lets showCompletedLayer add the new layer again.
                removeViewFromContainer(completedLayer);
                isCompletedLayerAdded = false;
                showCompletedLayer();
            }
        }
    }

    public void setVideoConfigModel(BizVideoConfigModel model) {
        this.configModel = model;
    }

    @Override
    protected void removeOverlays() {
        removeCompletedLayer();
    }

    void removeCompletedLayer() {
        if (isCompletedLayerAdded && completedLayer != null) {
            removeViewFromContainer(completedLayer);
            isCompletedLayerAdded = false;
        }
    }

    protected void showCompletedLayer() {
        if (!configModel.isShowComplete()) {
            return;
        }

        // A layer is reused only when its recorded orientation still matches isFullscreen.
        // Otherwise a new one is inflated from the matching layout.
        if (completedLayer == null ||
                isFullscreen != configModel.isSavedCompletedLayoutIsLandscape()) {
            completedLayer = (BizVideoPlayFinishedLayer) LayoutInflater.from(getContext()).inflate(
                    b.a(isFullscreen ? R.layout.biz_videoplayer_overlay_completed_fullscreen :
                            R.layout.biz_videoplayer_overlay_completed_normal), this, false);
            configModel.setSavedCompletedLayoutIsLandscape(isFullscreen);
            // The exit button shows only when the config allows it and the view is fullscreen.
            completedLayer.setExitFullVisible(configModel.isShowCompleteFullExit() && isFullscreen);
            if (configModel.isShowCompleteFullExit()) {
                completedLayer.setExitFullImgClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFullscreen) {
                            setFullscreenEnabled(false);
                        }
                    }
                });
            }
            completedLayer.setOnReplayBtnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replay removes the layer, rewinds to 0 and starts with saveStatus true, so
                    // the playing state is stored under the identity key.
                    removeCompletedLayer();
                    seekTo(0);
                    start(true, 1);
                }
            });
        }

        if (!isCompletedLayerAdded) {
            addViewToContainer(completedLayer, 3);
            isCompletedLayerAdded = true;
        }

        // Runs on every call, even when the layer was already present.
        getControlPanel().setStatusEndOfPlay();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // super.onCompletion has already closed the watch-time stretch. Looping videos get neither
        // the layer nor resetStatus.
        if (!looping) {
            if (configModel.isShowComplete()) {
                showCompletedLayer();
            } else {
                resetStatus();
            }
        }
    }

    /**
     * 获取指定类型的PanelItem
     *
     * @param classType
     * @param clsId
     * @param <T>
     * @return
     */
    public <T> List<T> getCurrentPanelItemForType(Class<T> classType, String clsId) {
        SimpleControlPanel panel = getControlPanel();
        // Returns null, not an empty list, when there is no panel or no items, so callers such as
        // init must check for null.
        if (panel == null || panel.getAllPanelItems() == null || panel.getAllPanelItems().size() < 1) {
            return null;
        }
        ArrayList<BasicControlPanelItem> panelItems = panel.getAllPanelItems();
        List<T> currentItem = new ArrayList<T>();
        for (BasicControlPanelItem item : panelItems) {
            // Matches the exact runtime class, so subclasses of classType are not returned.
            if (item.getClass().equals(classType)) {
                if (TextUtils.isEmpty(clsId)) {
                    currentItem.add((T) item);
                } else {
                    // With a clsId, each matching item is cast to VolumnItem and kept only when
                    // its tag's string equals clsId.
                    VolumnItem tempItem = (VolumnItem) item;
                    if (tempItem.getTag() != null && tempItem.getTag().toString().equals(clsId)) {
                        currentItem.add((T) item);
                    }
                }
            }
        }
        return currentItem;
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        // Makes the player visible again once a seek finishes.
        getVideoPlayer().setVisibility(View.VISIBLE);
    }
}
