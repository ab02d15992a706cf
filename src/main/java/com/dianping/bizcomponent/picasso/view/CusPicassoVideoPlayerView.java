/*
 * Video view that mirrors a PicassoVideoPlayViewModel and passes panel clicks to callbacks set by
 * the caller. setViewModel only stores the model. updateVideoShowView then applies mute, URL,
 * cover, reminder text, looping, cache reset and the play state, and sets the visibility of the
 * outer volume buttons. Every constructor runs init, which resumes playback on window attach when
 * the model asks for it and pauses on detach. init also hooks the fullscreen, volume and play
 * items so each click reaches whichever callback is set at that moment.
 */
package com.dianping.bizcomponent.picasso.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.bizcomponent.picasso.model.PicassoVideoPlayViewModel;
import com.dianping.bizcomponent.widgets.videoview.ui.BizCusVideoView;
import com.dianping.util.AutoPlayUtils;
import com.dianping.videoview.widget.video.ui.panelitem.BasicControlPanelItem;
import com.dianping.videoview.widget.video.ui.panelitem.FullscreenItem;
import com.dianping.videoview.widget.video.ui.panelitem.PlayControlItem;
import com.dianping.videoview.widget.video.ui.panelitem.PlayImageButton;
import com.dianping.videoview.widget.video.ui.panelitem.ToggleImageItem;
import com.dianping.videoview.widget.video.ui.panelitem.VolumnItem;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用于Picasso端视频播放组件的自定义视频播放View
 */
public class CusPicassoVideoPlayerView extends BizCusVideoView {
    /**
     * Outside volume items, looked up on the first updateVideoShowView and reused afterwards; null
     * until then.
     */
    private List<VolumnItem> volumnList = null;
    private OnFullScreenClickInterface onFullScreenClickInterface;
    private OnMuteBtnClickInterface onMuteClickInterface;
    private OnPlayBtnClickInterface onPlayBtnClickInterface;

    private PicassoVideoPlayViewModel viewModel;

    static {
        PaladinResources.register("5903eb5d7fbd6bf9683094d5e538be34");
    }

    public void setViewModel(PicassoVideoPlayViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * 根据viewModel数据，更新静音、视频地址、提示文案、循环、缓存及播放状态
     */
    private void updateState() {
        setMute(viewModel.muted);

        // Video and cover are reset only when the URL changes, so repeated updates with the same
        // URL leave current playback alone.
        if (!viewModel.videoURL.equals(getUrl())) {
            setVideo(viewModel.videoURL);
            setPreviewImage(viewModel.coverImageURL);
        }
        setReminderText(viewModel.cellularDataWarningString);
        // Only actionAtEnd 0 makes the video loop; any other value plays once.
        looping = viewModel.actionAtEnd == 0;

        if (viewModel.isClearCache) {
            resetVideoView();
        }

        // state is a double truncated to int. 1.0 starts playback if stopped, 2.0 pauses if
        // playing, 0 resets the control panel, and any other value changes nothing here.
        switch (new Double(viewModel.state).intValue()) {
            case 0:
                getControlPanel().resetStatus();
                break;
            case 1:
                if (!isPlaying()) {
                    start();
                }
                break;
            case 2:
                if (isPlaying()) {
                    pause();
                }
                break;
        }
    }

    /**
     * 根据最新的viewModel数据，更新视频显示
     */
    public void updateVideoShowView() {
        if (viewModel == null) {
            return;
        }

        // 更新状态相关（播放、静音）
        updateState();

        // The lookup is cached, so volume items added to the panel later are not picked up.
        if (volumnList == null) {
            volumnList = getCurrentPanelItemForType(VolumnItem.class, "panel_outside_volumn");
        }

        if (volumnList != null && volumnList.size() > 0) {
            for (VolumnItem volumnItem : volumnList) {
                if (volumnItem == null) {
                    continue;
                }
                // INVISIBLE hides the buttons but keeps their layout space.
                volumnItem.setVisibility(viewModel.showOuterMuteButton ? View.VISIBLE : View.INVISIBLE);
            }
        }

    }

    /**
     * 切换播放控制栏的显示状态
     */
    public void switchLightStatus() {
        if (viewModel == null) {
            return;
        }
        // The control bar toggles only when the model allows one; otherwise the call does nothing.
        if (viewModel.showControlBar) {
            getControlPanel().switchLightStatus();
        }
    }

    public CusPicassoVideoPlayerView(Context context) {
        this(context, null);
    }

    public CusPicassoVideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusPicassoVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This constructor calls init directly instead of chaining, so each constructor wires the
     * listeners once.
     */
    public CusPicassoVideoPlayerView(Context context, int defaultLayoutId) {
        super(context, defaultLayoutId);
        init();
    }

    private void init() {
        // 依附窗口时按状态恢复播放，离开窗口时暂停
        addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                //当状态为播放时
                if (viewModel != null && viewModel.state == 1.0 && !isPlaying() && AutoPlayUtils.canAutoPlay(getContext())) {
                    // Runs only when the model's state is exactly 1.0, the view is not already
                    // playing and AutoPlayUtils allows auto-play for this context.
                    start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (isPlaying()) {
                    pause();
                }
            }
        });

        //全屏按钮点击事件透传
        List<FullscreenItem> fullscreenItemList = getCurrentPanelItemForType(FullscreenItem.class, null);
        if (fullscreenItemList != null && fullscreenItemList.size() > 0) {
            for (FullscreenItem fullscreenItem : fullscreenItemList) {
                if (fullscreenItem == null) {
                    continue;
                }
                // The listener reads the callback field at click time, so
                // setOnFullScreenClickInterface may be called after construction.
                fullscreenItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onFullScreenClickInterface != null) {
                            onFullScreenClickInterface.click(v);
                        }
                    }
                });
            }
        }

        //声音及播放按钮点击事件透传
        ArrayList<BasicControlPanelItem> listPanelItem = getControlPanel().getAllPanelItems();

        // With no panel items there is nothing to hook, so the volume and play callbacks never
        // fire.
        if (listPanelItem == null || listPanelItem.size() < 1) {
            return;
        }

        for (BasicControlPanelItem mbcpi : listPanelItem) {
            if (mbcpi instanceof VolumnItem) {
                ((VolumnItem) mbcpi).setOnStatusChangedListener(new ToggleImageItem.OnStatusChangedListener() {

                    @Override
                    public void onStatusChanged(ToggleImageItem item, int status) {
                        if (onMuteClickInterface != null) {
                            // Toggle status 0 is reported as muted.
                            onMuteClickInterface.click(item, status == 0);
                        }
                    }
                });
            } else if (mbcpi instanceof PlayControlItem) {
                ((PlayControlItem) mbcpi).setOnStatusChangedListener(new ToggleImageItem.OnStatusChangedListener() {

                    @Override
                    public void onStatusChanged(ToggleImageItem item, int status) {
                        if (onPlayBtnClickInterface != null) {
                            // Reports 0 before the video is prepared, 1 while playing and 2
                            // otherwise, the same codes updateState reads from viewModel.state.
                            int playStatus = !isVideoPrepared ? 0 : isPlaying() ? 1 : 2;
                            onPlayBtnClickInterface.click(item, playStatus);
                        }
                    }
                });
            } else if (mbcpi instanceof PlayImageButton) {

            }
        }
    }

    public void setOnFullScreenClickInterface(OnFullScreenClickInterface onFullScreenClickInterface) {
        this.onFullScreenClickInterface = onFullScreenClickInterface;
    }

    public void setOnMuteClickInterface(OnMuteBtnClickInterface onMuteClickInterface) {
        this.onMuteClickInterface = onMuteClickInterface;
    }

    public void setOnPlayBtnClickInterface(OnPlayBtnClickInterface onPlayBtnClickInterface) {
        this.onPlayBtnClickInterface = onPlayBtnClickInterface;
    }

    /**
     * Receives clicks on any fullscreen panel item.
     */
    public interface OnFullScreenClickInterface {
        void click(View fullscreenBtn);
    }

    /**
     * Receives volume toggles; isMute is true when the toggle status is 0.
     */
    public interface OnMuteBtnClickInterface {
        void click(View view, boolean isMute);
    }

    /**
     * Receives play-button toggles with status 0 (not prepared), 1 (playing) or 2 (paused).
     */
    public interface OnPlayBtnClickInterface {
        void click(View view, int status);
    }
}
