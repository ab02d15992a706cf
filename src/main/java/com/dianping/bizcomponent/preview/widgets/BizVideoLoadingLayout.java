/*
 * Hosts one video preview for a media item: creatPreiviewView passes only VIDEO beans to
 * addVideoView. addVideoView builds a PreviewShortVideoView on its first call, reuses it
 * afterwards, and loads the bean's URL and preview image on every call. Mute and playing state are
 * read from the shared BizVideoPlayerManager singleton under a key built from the URL and id, and
 * the playing state is written back under the view's identity key. Two listeners keep the control
 * panel's bottom padding in step with the displayed video rect and with full screen mode. The
 * layout id, loop and continuity setters only take effect if they are called before the first
 * video view is built.
 */
package com.dianping.bizcomponent.preview.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.dianping.bizcomponent.widgets.videoview.enums.BizMixedMediaType;
import com.dianping.bizcomponent.widgets.videoview.manager.BizVideoPlayerManager;
import com.dianping.bizcomponent.widgets.videoview.utils.MediaIdentityUtil;
import com.dianping.dppos.R;
import com.dianping.util.CameraLogTag;
import com.dianping.videoview.widget.scale.VideoScaleType;
import com.dianping.videoview.widget.video.DPVideoView;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;
import com.meituan.android.paladin.b;

public class BizVideoLoadingLayout extends BizBaseLoadingLayout {
    boolean isPlaying = false;
    boolean autoPlay = false;
    //是否可以继续播放，默认是可以的
    boolean isPreviewContinuous = true;
    //是否循环播放，默认是不的
    boolean isLoopPlayback = false;
    private PreviewShortVideoView dpSimpleVideoView = null;
    private SimpleControlPanel videoControlPanel = null;
    /**
     * Bottom padding in pixels for the control panel outside full screen. -1 means not yet
     * measured, and addVideoView resets it on each call so the next display update measures it
     * again.
     */
    private int panelBottom = -1;
    protected int panelLayoutResId = -1;

    static {
        b.a("130f28d78af331d98aee1d7a95e850f4");
    }

    public BizVideoLoadingLayout(Context context) {
        super(context);
    }

    public int getPanelLayoutResId() {
        return panelLayoutResId;
    }

    public void setPanelLayoutResId(int panelLayoutResId) {
        this.panelLayoutResId = panelLayoutResId;
    }

    public void setPreviewContinuous(boolean previewContinuous) {
        isPreviewContinuous = previewContinuous;
    }

    public void setLoopPlayback(boolean loopPlayback) {
        isLoopPlayback = loopPlayback;
    }

    @Override
    public void creatPreiviewView(BizMixedMediaBean mediaBean, boolean isWifi) {
        if (mediaBean == null) {
            return;
        }
        if (mediaBean.getType() == BizMixedMediaType.VIDEO) {
            addVideoView(mediaBean, isWifi);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    private void addVideoView(final BizMixedMediaBean mediaBean, boolean isWifi) {
        panelBottom = -1;
        String tips = TextUtils.isEmpty(mediaBean.getSize()) ? getContext().getResources().getString(R.string.biz_video_no_wifi_tip)
                : mediaBean.getSize();
        if (dpSimpleVideoView == null) {
            // A layout id of zero or below falls back to the default panel layout, and the chosen
            // id is stored back in the field.
            panelLayoutResId = panelLayoutResId > 0 ? panelLayoutResId : b.a(R.layout.biz_default_video_panel_layout);
            dpSimpleVideoView = new PreviewShortVideoView(mContext, panelLayoutResId);
            dpSimpleVideoView.willNotStopWhenDetach(true);
            dpSimpleVideoView.setLooping(isLoopPlayback);
            dpSimpleVideoView.setVideoScaleType(VideoScaleType.FIT_CENTER, VideoScaleType.FIT_X);
            if (!isPreviewContinuous) {
                dpSimpleVideoView.resetVideoView(mediaBean.getUrl());
            }
            // A close listener held in the inherited field is used if present. Otherwise the close
            // button just turns full screen off.
            if (mOnVideoViewFullScreenClose != null) {
                dpSimpleVideoView.setCloseClickListen(mOnVideoViewFullScreenClose);
            } else {
                dpSimpleVideoView.setCloseClickListen(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dpSimpleVideoView.setFullscreenEnabled(false);
                    }
                });
            }

            // The panel is captured once here and shared by the listeners below, so a tap on the
            // video toggles the panel's light status.
            videoControlPanel = dpSimpleVideoView.getControlPanel();
            dpSimpleVideoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoControlPanel.switchLightStatus();
                }
            });

            dpSimpleVideoView.setOnFullScreenStatusChangedListener(new DPVideoView.OnFullScreenStatusChangedListener() {
                @Override
                public void OnFullScreenStatusChanged(DPVideoView dpVideoView, boolean isFullscreen, int force) {
                    if (mOnLandscapeModeChangedListener != null) {
                        mOnLandscapeModeChangedListener.changed(isFullscreen, force);
                    }
                    // Full screen removes the bottom inset. Leaving it restores the last
                    // panelBottom, which is still -1 if no display update has measured it since
                    // addVideoView last ran.
                    if (isFullscreen) {
                        videoControlPanel.setPadding(0, 0, 0, 0);
                    } else {
                        videoControlPanel.setPadding(0, 0, 0, panelBottom);
                    }

                }
            });
            //修改控制台的位置
            dpSimpleVideoView.setOnVideoDisplayUpdateListener(new DPVideoView.OnVideoDisplayUpdateListener() {

                @Override
                public void OnVideoDisplayUpdated(int width, int height, Rect rect) {
                    if (rect == null) {
                        return;
                    }
                    int bottom = rect.bottom;
                    int screen_height = CameraLogTag.getScreenHeight(getContext());
                    if (!videoControlPanel.isFullscreen()) {
                        // Measured only while unset: the gap from the bottom of the video rect to
                        // the screen bottom, minus the status bar and a 2 dp margin. Example:
                        // screen 1920, rect.bottom 1500, status bar 60 and 2 dp converting to 6 px
                        // give 1920 - 1500 - 60 - 6 = 354.
                        if (panelBottom <= 0) {
                            panelBottom = screen_height - bottom - getStatusBarHeight() - CameraLogTag.dip2px(getContext(), 2.0F);
                        }
                        // A video reaching below that line gives a negative gap, which is clamped
                        // to zero. Because the check above is <= 0, a zero value is measured again
                        // on the next update.
                        if (panelBottom < 0) {
                            panelBottom = 0;
                        }
                        videoControlPanel.setPadding(0, 0, 0, panelBottom);
                    } else {
                        videoControlPanel.setPadding(0, 0, 0, 0);
                    }


                }
            });
            // Added only once, filling this layout and centred in it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(dpSimpleVideoView, layoutParams);
        }
        // This runs on every call, so a reused view switches to the new bean's URL and preview
        // image.
        dpSimpleVideoView.setVideo(mediaBean.getUrl());
        dpSimpleVideoView.setPreviewImage(mediaBean.getPreviewImg());
        // 设置该视频播放状态
        dpSimpleVideoView.setMute(BizVideoPlayerManager.getInstance()
                .getVideoMuteStatus(MediaIdentityUtil.getSubIdentity(mediaBean.getUrl(), mediaBean.getId())));
        // Playing if auto play is on or the manager remembers this media as playing. The result is
        // stored under the view's identity key rather than the URL-and-id key used for the lookup.
        isPlaying = autoPlay || BizVideoPlayerManager.getInstance().getVideoPlayingStatus(MediaIdentityUtil.getSubIdentity(mediaBean.getUrl(), mediaBean.getId())) ? true : false;
        BizVideoPlayerManager.getInstance().setVideoPlayingStatus(dpSimpleVideoView.getIdentityKey(), isPlaying);
        // Playback starts only when isWifi is true and the item should play; in every other case
        // the view is paused.
        if (isWifi && isPlaying) {
            dpSimpleVideoView.start();
        } else {
            dpSimpleVideoView.pause();
        }
    }

    /**
     * Reads the platform status bar height in pixels from the system dimen resource, and returns 0
     * when that resource is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public PreviewShortVideoView getDpSimpleVideoView() {
        return dpSimpleVideoView;
    }

}
