/*
 * Shows one media item from a grouped batch as an image, a video player or a video-styled cover,
 * picked from the type of a BizMixedMediaBean. Call setViewModel first, then updateView.
 * updateView resolves the group key and item key, then reads or builds the bean in the shared
 * MediaBatchVisionManager cache. It inflates one ViewStub the first time and binds content to the
 * matching child view. Player, panel and tap events go to the registered callback interfaces, each
 * carrying this item's index in the group. A tap on a previewable item starts a preview page
 * through an implicit intent.
 */
package com.dianping.bizcomponent.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.bizcomponent.picasso.interfaces.PreviewInterface;
import com.dianping.bizcomponent.picasso.manager.MediaBatchVisionManager;
import com.dianping.bizcomponent.picasso.model.MediaBatchVisonViewModel;
import com.dianping.bizcomponent.picasso.model.PicassoBatchVisionViewModel;
import com.dianping.bizcomponent.picasso.model.PicassoVideoConfigViewModel;
import com.dianping.bizcomponent.picasso.model.PicassoVideoMuteMarginModel;
import com.dianping.bizcomponent.picasso.utils.MediaBatchUtils;
import com.dianping.bizcomponent.preview.bean.LargePreviewConfigModel;
import com.dianping.bizcomponent.preview.utils.PreviewJumpUtil;
import com.dianping.bizcomponent.widgets.container.headview.BizVideoFrontView;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.dianping.bizcomponent.widgets.videoview.enums.BizMixedMediaType;
import com.dianping.bizcomponent.widgets.videoview.manager.BizVideoPlayerManager;
import com.dianping.bizcomponent.widgets.videoview.ui.BizCusVideoView;
import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.picasso.PicassoCanvasClipper;
import com.dianping.util.NetworkUtils;
import com.dianping.videoview.listeners.DpOnCurrentStateChangeListener;
import com.dianping.videoview.widget.scale.VideoScaleType;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;
import com.dianping.videoview.widget.video.ui.panelitem.FullscreenItem;
import com.dianping.videoview.widget.video.ui.panelitem.PlayControlItem;
import com.dianping.videoview.widget.video.ui.panelitem.PlayImageButton;
import com.dianping.videoview.widget.video.ui.panelitem.ToggleImageItem;
import com.dianping.videoview.widget.video.ui.panelitem.VolumnItem;
import com.meituan.android.paladin.PaladinResources;

import java.util.List;

/**
 * Implements Clippable so a PicassoCanvasClipper can clip this view's drawing; getClipper creates
 * the clipper on demand and onDraw applies it.
 */
public class PicassoBatchVisionView extends FrameLayout implements PicassoCanvasClipper.Clippable {

    /**
     * Stays null until getClipper is first called; while null, onDraw draws without clipping.
     */
    private PicassoCanvasClipper clipper;

    private Context mContext;
    private PicassoBatchVisionViewModel viewModel;
    /**
     * Taken from the bean on each updateView call and used to pick which child view is bound.
     */
    private BizMixedMediaType viewType;
    /**
     * These three children are looked up from the inflated stub the first time their branch runs,
     * then reused on later updateView calls.
     */
    DPNetworkImageView imageView;
    BizVideoFrontView fakeVideoView;
    BizCusVideoView shortVideoView;
    /**
     * Set on the first video bind from playerConfiguration, or from videoConfig when that is null;
     * updateVideoShowCtrlView does nothing while it is null.
     */
    private PicassoVideoConfigViewModel configViewModel;


    /**
     * The item being shown; once it is set, getSubIdentity derives the item key from the bean
     * instead of from the view model's item.
     */
    private BizMixedMediaBean bean;

    /**
     * Set after the first stub is inflated, so later updateView calls never inflate a second stub.
     */
    private boolean isInflated = false;

    private OnFullScreenClickInterface onFullScreenClickInterface;
    private OnBatchViewClickInterface onBatchViewClickInterface;
    /**
     * Never called here; putCallbackListener stores it in the shared group model under the main
     * identity.
     */
    private PreviewInterface onMediaBatchVisionPreviewInterface;
    private OnBatchViewContrlBarInterface onBatchViewContrlBarInterface;
    private OnBatchViewMuteBtnDidTappedInterface onBatchViewMuteBtnDidTappedInterface;
    private OnBatchViewPlayBtnDidTappedInterface onBatchViewPlayDidTappedInterface;
    private OnPlayStateChangeInterface onPlayStateChangeInterface;



    /**
     * The control panel's volume icon, found once by id and kept for later calls to
     * updateVideoShowCtrlView.
     */
    private ToggleImageItem outerMuteButton = null;

    static {
        PaladinResources.record("2ba02632e62b51900c8b998920dd586d");
    }

    /**
     * The other two constructors delegate here, so the base layout with its three stubs is
     * inflated before any updateView call.
     */
    public PicassoBatchVisionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setupView();
    }

    public PicassoBatchVisionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicassoBatchVisionView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping is applied to the canvas before the superclass draws, so all later drawing is
        // clipped.
        if (clipper != null)
            clipper.clip(canvas, this);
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

    private void setupView() {
        // Passing this as the root attaches the inflated layout to this FrameLayout directly.
        inflate(getContext(), PaladinResources.trace(R.layout.biz_picasso_batch_vision_layout), this);
    }


    /**
     * Does not redraw; updateView must be called afterwards. When playerConfiguration is present
     * it replaces videoConfig, so later reads of videoConfig (control bar toggle, cellular
     * warning) see the player settings.
     */
    public void setViewModel(PicassoBatchVisionViewModel vm) {
        viewModel = vm;
        if (viewModel != null && viewModel.playerConfiguration != null) {
            viewModel.videoConfig = viewModel.playerConfiguration;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Returns early when no view model is set. The order matters: the main identity must be filled
     * before cacheDataHandler, because the bean is cached under that key.
     */
    public void updateView() {
        if (viewModel == null) {
            return;
        }

        //若未提供标识符或GroupName， group Name与 identifier 相同
        setMainIdentity();

        // Leaves bean null when the view model has neither an item nor a registered identifier,
        // and then nothing is shown.
        cacheDataHandler();
        if (bean == null) {
            return;
        }
        viewType = bean.getType();

        //ViewStub 操作，懒加载特定view
        if (!isInflated) {
            ViewStub viewStub;
            // FAKE_VIDEO and VIDEO each get their own stub; every other type uses the image stub.
            if (bean.getType() == BizMixedMediaType.FAKE_VIDEO) {
                viewStub = (ViewStub) findViewById(R.id.biz_picasso_batch_vision_fakevideo_viewstub);
            } else if (bean.getType() == BizMixedMediaType.VIDEO) {
                viewStub = (ViewStub) findViewById(R.id.biz_picasso_batch_vision_video_viewstub);
            } else {
                viewStub = (ViewStub) findViewById(R.id.biz_picasso_batch_vision_img_viewstub);

            }

            // After ViewStub.inflate the stub is removed from the hierarchy, so a later lookup of
            // its id returns null and is skipped.
            if (viewStub != null) {
                viewStub.inflate();
                isInflated = true;
            }
        }


        if (viewType == BizMixedMediaType.IMAGE) {

            // The click listener is attached only on first lookup; later calls just change the
            // image URL.
            if (imageView == null) {
                imageView = (DPNetworkImageView) findViewById(R.id.biz_picasso_batch_vision_img);
                imageView.setFadeInDisplayEnabled(true);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBatchViewClickInterface != null)
                            onBatchViewClickInterface.click(v, getCurrentItemIndex());
                        defaultJumpHandler();
                    }
                });
            }

            // The thumbnail is preferred; the full URL is used only when the thumbnail is empty.
            imageView.setImage(TextUtils.isEmpty(bean.getThumbnailUrl()) ? bean.getUrl() : bean.getThumbnailUrl());
        } else if (viewType == BizMixedMediaType.VIDEO) {

            // One-time player setup. Later updateView calls skip it and only update the source,
            // preview image, mute and play state below.
            if (shortVideoView == null) {
                if (onPlayStateChangeInterface != null) {
                    // Reports state 0 once, before the player is configured; later states come
                    // from the listener in videoViewBindListener.
                    onPlayStateChangeInterface.callback(0);
                }
                shortVideoView = (BizCusVideoView) findViewById(R.id.biz_picasso_batch_vision_video);

                shortVideoView.setVideoScaleType(VideoScaleType.FIT_CENTER, VideoScaleType.FIT_XY);

                //添加监听或透传状态
                BizVideoPlayerManager.getInstance().setVideoMuteStatus(getSubIdentity(), viewModel.muted);
                // Autoplay follows videoState 1 only on Wi-Fi; on any other connection the stored
                // playing status is false whatever videoState says.
                if (NetworkUtils.isWifiConnected(getContext())) {
                    BizVideoPlayerManager.getInstance().setVideoPlayingStatus(getSubIdentity(), viewModel.videoState == 1);
                } else {
                    BizVideoPlayerManager.getInstance().setVideoPlayingStatus(getSubIdentity(), false);
                }

                // 设置控制bar
                configViewModel = viewModel.playerConfiguration;
                if (configViewModel == null) {
                    configViewModel = viewModel.videoConfig;
                }
                // Must run after configViewModel is assigned, since updateVideoShowCtrlView
                // returns immediately when it is null.
                updateVideoShowCtrlView(shortVideoView);
                //设置是否在detach时不需要停止播放
                shortVideoView.willNotStopWhenDetach(viewModel.forbidVideoStopWhenDetach);

                shortVideoView.setIdentity(bean.getId());
                //是否循环播放
                shortVideoView.setLooping(!configViewModel.showReplayView);
                // The reset key prefers the bean id and falls back to the video URL.
                shortVideoView.resetVideoView(TextUtils.isEmpty(bean.getId()) ? bean.getUrl() : bean.getId());
                // Bound once, right after the first reset, so listeners are not stacked by
                // repeated updateView calls.
                videoViewBindListener();
            }


            // videoview数据源设置
            if (!bean.getUrl().equals(shortVideoView.getUrl())) {
                shortVideoView.setVideo(bean.getUrl());
            }

            shortVideoView.setPreviewImage(bean.getPreviewImg());
            shortVideoView.setMute(viewModel.muted);

            // A videoState of 1 starts playback and 2 pauses it; any other value leaves the player
            // as it is.
            if (viewModel.videoState == 1) {
                shortVideoView.start();
            } else if (viewModel.videoState == 2) {
                shortVideoView.pause();
            }
        } else {
            // This branch covers every type other than IMAGE and VIDEO.
            if (fakeVideoView == null) {
                fakeVideoView = (BizVideoFrontView) findViewById(R.id.biz_picasso_batch_vision_fakevideo);
                fakeVideoView.setVideoTagImg(null);

                //简单大小判断
                if (viewModel.width > 0) {
                    int totalWidth = ViewUtils.getScreenWidthPixels(mContext);

                    float percent = (float) ViewUtils.dip2px(mContext, viewModel.width) / totalWidth;
                    if (percent < 0.5) {
                        int newSize = ViewUtils.dip2px(mContext, 50.0f);
                        fakeVideoView.setPlayViewSize(newSize, newSize);
                    }
                }

                fakeVideoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBatchViewClickInterface != null)
                            onBatchViewClickInterface.click(v, getCurrentItemIndex());
                        defaultJumpHandler();
                    }
                });
            }

            // Same thumbnail-first fallback as the image branch.
            fakeVideoView.setImage(TextUtils.isEmpty(bean.getThumbnailUrl()) ? bean.getUrl() : bean.getThumbnailUrl());
        }

    }

    /**
     * Wires the player's state, attach, click and panel events, and four kinds of panel items, to
     * this view's callbacks. It is called once, from the first video bind.
     */
    private void videoViewBindListener() {
        if (shortVideoView == null) {
            return;
        }

        shortVideoView.setOnCurrentStateChangeListener(new DpOnCurrentStateChangeListener() {
            @Override
            public void onCurrentStateChange(int newState) {
                if (onPlayStateChangeInterface != null) {
                    // 播放器状态转换为回调状态
                    switch (newState) {
                        case -1:
                            onPlayStateChangeInterface.callback(1);
                            break;
                        case 1:
                            onPlayStateChangeInterface.callback(2);
                            break;
                        case 3:
                            onPlayStateChangeInterface.callback(3);
                            break;
                        case 4:
                            onPlayStateChangeInterface.callback(4);
                            break;
                        case 5:
                            onPlayStateChangeInterface.callback(5);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Only acts when forbidVideoStopWhenDetach is false, in line with willNotStopWhenDetach.
        // On reattach it resumes if videoState is 1 and nothing is playing; on detach it pauses a
        // playing video.
        shortVideoView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!viewModel.forbidVideoStopWhenDetach && viewModel.videoState == 1 && !shortVideoView.isPlaying()) {
                    shortVideoView.autoStart();
                }

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (!viewModel.forbidVideoStopWhenDetach && shortVideoView.isPlaying()) {
                    shortVideoView.pause();
                }

            }
        });


        // Always reports the tap with the item index; the control panel light is toggled only when
        // videoConfig.showControlBar is true.
        shortVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBatchViewClickInterface != null)
                    onBatchViewClickInterface.click(v, getCurrentItemIndex());
                if (viewModel.videoConfig.showControlBar) {
                    shortVideoView.getControlPanel().switchLightStatus();
                }
            }
        });

        // LIGHT_ON reports (true, 40) and LIGHT_OFF reports (false, 0); other panel statuses are
        // not forwarded.
        shortVideoView.setPanelStatusListener(new SimpleControlPanel.PanelStatusListener() {
            @Override
            public void onPanelStatusChanged(SimpleControlPanel.PanelStatus newStatus, SimpleControlPanel.PanelStatus oldStatus) {

                if (onBatchViewContrlBarInterface != null) {

                    if (newStatus == SimpleControlPanel.PanelStatus.LIGHT_ON) {
                        onBatchViewContrlBarInterface.callback(true, 40);
                    } else if (newStatus == SimpleControlPanel.PanelStatus.LIGHT_OFF) {
                        onBatchViewContrlBarInterface.callback(false, 0);
                    }
                }
            }
        });

        // Null as the tag argument is passed for every volume item here, unlike the tagged lookup
        // in updateVideoShowCtrlView. The mute callback gets muted = true when newState is 0. Its
        // last argument is true when the item's tag is null or does not contain "outside".
        List<VolumnItem> volumnItems = shortVideoView.getCurrentPanelItemForType(VolumnItem.class, null);
        if (volumnItems != null && volumnItems.size() > 0) {
            for (VolumnItem item : volumnItems) {
                if (item == null) {
                    continue;
                }

                item.setOnStatusChangedListener(new ToggleImageItem.OnStatusChangedListener() {
                    @Override
                    public void onStatusChanged(ToggleImageItem panelItem, int newState) {
                        if (onBatchViewMuteBtnDidTappedInterface != null) {
                            onBatchViewMuteBtnDidTappedInterface.callback(MediaBatchUtils.indexOfVideoByKey(getMainIdentity(), viewModel.item.itemIdentifier), (newState == 0), panelItem.getTag() == null || !panelItem.getTag().toString().contains("outside"));
                        }
                    }
                });
            }
        }

        // The second argument is the inverse of isPlaying at tap time, read before the player
        // reacts. The last argument false marks a tap on the play image button.
        List<PlayImageButton> playImageButtons = shortVideoView.getCurrentPanelItemForType(PlayImageButton.class, null);
        if (playImageButtons != null && playImageButtons.size() > 0) {
            for (PlayImageButton item : playImageButtons) {
                if (item == null) {
                    continue;
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onBatchViewPlayDidTappedInterface != null)
                            onBatchViewPlayDidTappedInterface.callback(MediaBatchUtils.indexOfVideoByKey(getMainIdentity(), viewModel.item.itemIdentifier), !shortVideoView.isPlaying(), false);
                    }
                });
            }
        }
        // Full-screen taps notify the callback first and then open the preview page when the item
        // allows it.
        List<FullscreenItem> fullscreenItems = shortVideoView.getCurrentPanelItemForType(FullscreenItem.class, null);
        if (fullscreenItems != null && fullscreenItems.size() > 0) {
            for (FullscreenItem item : fullscreenItems) {
                if (item == null) {
                    continue;
                }
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onFullScreenClickInterface != null)
                            onFullScreenClickInterface.click(v, getCurrentItemIndex());
                        defaultJumpHandler();
                    }
                });
            }
        }

        // Here a non-zero newState counts as playing. The last argument is true, which tells these
        // events apart from PlayImageButton taps.
        List<PlayControlItem> playControlItems = shortVideoView.getCurrentPanelItemForType(PlayControlItem.class, null);
        if (playControlItems != null && playControlItems.size() > 0) {
            for (PlayControlItem item : playControlItems) {
                if (item == null) {
                    continue;
                }
                item.setOnStatusChangedListener(new ToggleImageItem.OnStatusChangedListener() {
                    @Override
                    public void onStatusChanged(ToggleImageItem panelItem, int newState) {
                        if (onBatchViewPlayDidTappedInterface != null) {
                            onBatchViewPlayDidTappedInterface.callback(MediaBatchUtils.indexOfVideoByKey(getMainIdentity(), viewModel.item.itemIdentifier), (newState != 0), true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Public, but it only works after configViewModel is set. The outer mute button's visibility
     * follows showOuterMuteButton. Items tagged panel_outside_volumn are hidden when it is off.
     * When it is on, the button is repositioned from the margin insets.
     */
    public void updateVideoShowCtrlView(BizCusVideoView videoView) {

        if (configViewModel == null || videoView == null) {
            return;
        }

        if (outerMuteButton == null) {
            outerMuteButton = (ToggleImageItem) videoView.getControlPanel().findViewById(R.id.control_panel_volumn_icon);

        }
        if (outerMuteButton == null) {
            return;
        }

        if (configViewModel.showOuterMuteButton) {
            outerMuteButton.setPanelItemVisibility("00010");
        } else {
            outerMuteButton.setPanelItemVisibility("00000");
        }

        List<VolumnItem> volumns = videoView.getCurrentPanelItemForType(VolumnItem.class, "panel_outside_volumn");
        if (volumns != null && volumns.size() > 0) {
            if (!configViewModel.showOuterMuteButton) {
                for (VolumnItem volumnItem : volumns) {
                    volumnItem.setPanelItemVisibility("00000");
                }
            } else {
                if (configViewModel.outerMuteButtonMarginInsets != null) {
                    PicassoVideoMuteMarginModel margins = configViewModel.outerMuteButtonMarginInsets;
                    // When all four insets are negative, the button keeps its layout position.
                    if (margins.right < 0 && margins.left < 0 && margins.bottom < 0 && margins.top < 0) {
                        return;
                    }

                    if (outerMuteButton.getLayoutParams() != null && outerMuteButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) outerMuteButton.getLayoutParams();
                        // Both default anchors are cleared first, so only the edges with
                        // non-negative insets anchor the button.
                        params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] = 0;
                        params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] = 0;

                        if (margins.right >= 0) {
                            params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] = 0;
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            params.rightMargin = margins.right;
                        }

                        // Left is handled after right, so when both insets are non-negative the
                        // right anchor is cleared and left wins, though rightMargin stays set. Top
                        // likewise wins over bottom. Example: right 10, top 20, others -1 anchors
                        // right with a 10 margin and top with a 20 margin.
                        if (margins.left >= 0) {
                            params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] = 0;
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            params.leftMargin = margins.left;
                        }

                        if (margins.bottom >= 0) {
                            params.getRules()[RelativeLayout.ALIGN_PARENT_TOP] = 0;
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            params.bottomMargin = margins.bottom;
                        }

                        if (margins.top >= 0) {
                            params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] = 0;
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                            params.topMargin = margins.top;
                        }
                        // Padding is cleared and the params are reassigned, so the changed rules
                        // and margins are applied on the next layout.
                        outerMuteButton.setPadding(0, 0, 0, 0);
                        outerMuteButton.setLayoutParams(params);

                    }

                }
            }
        }


    }

    //若未提供标识符或GroupName， group Name与 identifier 相同
    public void setMainIdentity() {
        // Fills both keys only when identifier and groupName are both empty. On the first
        // updateView the bean is still null, so the key comes from the view model's item fields.
        if (viewModel == null) {
            return;
        }
        if (TextUtils.isEmpty(viewModel.identifier) && TextUtils.isEmpty(viewModel.groupName)) {
            viewModel.groupName = getSubIdentity();
            viewModel.identifier = viewModel.groupName;
        }

    }

    /**
     * The group key for the manager: groupName when it is non-empty, otherwise identifier; null
     * without a view model.
     */
    private String getMainIdentity() {
        if (viewModel == null) {
            return null;
        }

        return TextUtils.isEmpty(viewModel.groupName) ? viewModel.identifier : viewModel.groupName;
    }

    /**
     * Looks up this item's position in the group's shared model, using the item key from
     * getSubIdentity.
     */
    private int getCurrentItemIndex() {
        MediaBatchVisonViewModel model = MediaBatchVisionManager.getInstance().getOrCreateModel(getMainIdentity());
        return MediaBatchUtils.indexOfVideo(model, getSubIdentity());
    }

    private void cacheDataHandler() {

        videoBeanParse();
    }

    /**
     * With a registered identifier, the bean is read from the manager as is and may be null.
     * Otherwise a cached or new bean is overwritten from the view model's item and stored back.
     * The store key is recomputed after setId, so it follows the item identifier when that is
     * non-empty.
     */
    private void videoBeanParse() {
        if (viewModel == null || (viewModel.item == null && TextUtils.isEmpty(viewModel.registeredItemIdentifier))) {
            return;
        }

        if (!TextUtils.isEmpty(viewModel.registeredItemIdentifier)) {
            bean = MediaBatchVisionManager.getInstance().getVideoBean(getMainIdentity(), viewModel.registeredItemIdentifier);
        } else {
            bean = MediaBatchVisionManager.getInstance().getVideoBean(getMainIdentity(), getSubIdentity());
            if (bean == null) {
                bean = new BizMixedMediaBean();
            }
            bean.setId(viewModel.item.itemIdentifier);
            bean.setThumbnailUrl(viewModel.item.thumbnailURL);
            bean.setUrl(viewModel.item.URL);
            bean.setPreviewImg(viewModel.item.thumbnailURL);
            //视频的类型， 图片或视频
            bean.setType(PreviewJumpUtil.getBeanType(viewModel.item.type));
            //视频流量提示
            bean.setSize(viewModel.videoConfig.cellularDataWarningString);
            String extraInfo = viewModel.item.itemExtraInfoForAndroid;
            // The Android-specific extra info is preferred; the shared itemExtraInfo is used only
            // when it is empty.
            bean.setExtraInfo(TextUtils.isEmpty(extraInfo) ? viewModel.item.itemExtraInfo : extraInfo);

            MediaBatchVisionManager.getInstance().putVideoBean(getMainIdentity(), getSubIdentity(), bean);
        }
    }

    /**
     * Before a bean exists, the key is built from the item URL (or the thumbnail when the URL is
     * empty) and the item identifier. Afterwards the bean id is used, falling back to its URL or
     * thumbnail.
     */
    private String getSubIdentity() {
        if (bean == null) {
            return MediaBatchUtils.firstNonEmpty((TextUtils.isEmpty(viewModel.item.URL) ? viewModel.item.thumbnailURL : viewModel.item.URL), viewModel.item.itemIdentifier);
        } else {
            if (!TextUtils.isEmpty(bean.getId())) {
                return bean.getId();
            }

            return MediaBatchUtils.firstNonEmpty((TextUtils.isEmpty(bean.getUrl()) ? bean.getThumbnailUrl() : bean.getUrl()), null);
        }
    }


    //向浏览器注册回调
    private void putCallbackListener() {
        // Needs both the interface and a view model, since the group key comes from the view
        // model. If the manager returns no model, a new one is created and stored.
        if (onMediaBatchVisionPreviewInterface == null || viewModel == null) {
            return;
        }

        MediaBatchVisonViewModel vm = MediaBatchVisionManager.getInstance().getOrCreateModel(getMainIdentity());
        if (vm == null) {
            vm = new MediaBatchVisonViewModel();
        }
        vm.previewInterface = onMediaBatchVisionPreviewInterface;
        MediaBatchVisionManager.getInstance().putModel(getMainIdentity(), vm);
    }


    //可预览时跳转到大图预览页
    private void defaultJumpHandler() {
        // Only items whose view model sets canBePreviewed open the preview page; otherwise taps
        // only reach the callbacks.
        if (viewModel == null || !viewModel.canBePreviewed) {
            return;
        }

        videoJumpHandler();
    }


    /**
     * Builds an implicit ACTION_VIEW intent restricted to a package from PreviewJumpUtil. It
     * carries the group key and a LargePreviewConfigModel starting at this item's index in the
     * group.
     */
    private void videoJumpHandler() {

        MediaBatchVisonViewModel vm = MediaBatchVisionManager.getInstance().getOrCreateModel(getMainIdentity());
        int currentIndex = MediaBatchUtils.indexOfVideo(vm, getSubIdentity());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bizcomponent://photopreview"));
        intent.setPackage(PreviewJumpUtil.getPackgeName(mContext));
        intent.putExtra("groupMainKey", getMainIdentity());
        LargePreviewConfigModel configModel = new LargePreviewConfigModel();
        configModel.setCurrentIndex(currentIndex);

        configModel.setHeaderModuleKey(viewModel.photoPreviewConfiguration.headerModuleKey);
        configModel.setFooterModuleKey(viewModel.photoPreviewConfiguration.footerModuleKey);
        configModel.setLeftModuleKey(viewModel.photoPreviewConfiguration.leftModuleKey);
        configModel.setRightModuleKey(viewModel.photoPreviewConfiguration.rightModuleKey);
        configModel.setResourceLoaderModuleKey(viewModel.photoPreviewConfiguration.resourceLoaderModuleKey);
        // A module key overrides the flag. For example, a non-empty headerModuleKey forces
        // needHeaderView to false, and footerModuleKey does the same for the footer.
        configModel.setNeedHeaderView(!TextUtils.isEmpty(viewModel.photoPreviewConfiguration.headerModuleKey) ? false : viewModel.photoPreviewConfiguration.needHeaderView);
        configModel.setNeedFooterView(TextUtils.isEmpty(viewModel.photoPreviewConfiguration.footerModuleKey) ? viewModel.photoPreviewConfiguration.needFooterView : false);
        configModel.setLeadingBoundaryText(viewModel.photoPreviewConfiguration.leadingBoundaryText);
        configModel.setTrailingBoundaryText(viewModel.photoPreviewConfiguration.trailingBoundaryText);
        String extraInfo = viewModel.photoPreviewConfiguration.extraInfoForAndroid;
        configModel.setExtraInfoForAndroid(extraInfo);
        configModel.setExtraInfo(TextUtils.isEmpty(extraInfo) ? viewModel.photoPreviewConfiguration.extraInfo : extraInfo);

        intent.putExtra("previewPageConfigKey", configModel);
        // The activity is started from the Context given to the constructor.
        mContext.startActivity(intent);

    }

    public void setOnFullScreenClickInterface(OnFullScreenClickInterface anInterface) {
        onFullScreenClickInterface = anInterface;
    }

    public void setOnBatchViewClickInterface(OnBatchViewClickInterface anInterface) {
        onBatchViewClickInterface = anInterface;
    }

    /**
     * Registers at once through putCallbackListener, so it takes effect only if setViewModel has
     * already been called.
     */
    public void setOnMediaBatchVisionPreviewInterface(PreviewInterface anInterface) {
        onMediaBatchVisionPreviewInterface = anInterface;
        putCallbackListener();
    }

    public void setOnBatchViewContrlBarInterface(OnBatchViewContrlBarInterface anInterface) {
        onBatchViewContrlBarInterface = anInterface;
    }

    public void setOnBatchViewMuteBtnDidTappedInterface(OnBatchViewMuteBtnDidTappedInterface anInterface) {
        onBatchViewMuteBtnDidTappedInterface = anInterface;
    }

    public void setOnBatchViewPlayDidTappedInterface(OnBatchViewPlayBtnDidTappedInterface anInterface) {
        onBatchViewPlayDidTappedInterface = anInterface;
    }

    public void setOnPlayStateChangeInterface(OnPlayStateChangeInterface anInterface) {
        onPlayStateChangeInterface = anInterface;
    }

    /**
     * Receives 0 when the player is first set up, then the mapped values 1 to 5 from player state
     * changes.
     */
    public interface OnPlayStateChangeInterface {
        void callback(int playState);
    }

    public interface OnFullScreenClickInterface {
        void click(View view, int index);
    }

    public interface OnBatchViewClickInterface {
        void click(View view, int index);
    }

    /**
     * Called with (true, 40) when the control panel lights up and (false, 0) when it goes dark.
     */
    public interface OnBatchViewContrlBarInterface {
        void callback(boolean show, double height);
    }

    /**
     * videoIndex comes from MediaBatchUtils.indexOfVideoByKey for the group and item identifier;
     * muted is true when the volume item's new state is 0.
     */
    public interface OnBatchViewMuteBtnDidTappedInterface {
        void callback(int videoIndex, boolean muted, boolean isExternalButton);
    }

    /**
     * The last argument is true for PlayControlItem status changes and false for PlayImageButton
     * taps.
     */
    public interface OnBatchViewPlayBtnDidTappedInterface {
        void callback(int videoIndex, boolean isPlaying, boolean isInControlComponent);
    }
}
