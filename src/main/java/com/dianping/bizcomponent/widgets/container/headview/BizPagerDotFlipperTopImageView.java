/*
 * A FrameLayout header that pages through a list of mixed media (network images, cover-only video
 * placeholders and playable videos), with navigation dots, an optional tag icon and a focus text.
 * updateView stores the model and sets the inner ImageAdapter on the pager. The adapter builds or
 * reuses one view per item type, records playable video views in mCacheShortVideoViewMap by page
 * position, and forwards taps, slides and end-of-list events to the registered listeners.
 * Selecting a page updates mCurrentPosition and the dots, then restores the playing state that
 * BizVideoPlayerManager holds for that video. Settings such as panel layout, loading icon, play
 * image, scale type, card type and fake-video tag are read only when a new item view is created,
 * so they must be set before updateView.
 */
package com.dianping.bizcomponent.widgets.container.headview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.bizcomponent.preview.widgets.BizNavigationDot;
import com.dianping.bizcomponent.widgets.container.headview.adapter.BizDefaultHeaderPagerAdapter;
import com.dianping.bizcomponent.widgets.container.headview.viewpager.BizHeaderViewPager;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.dianping.bizcomponent.widgets.videoview.bean.BizVideoStatusBean;
import com.dianping.bizcomponent.widgets.videoview.enums.BizMixedMediaType;
import com.dianping.bizcomponent.widgets.videoview.enums.BizVideoPlayStateType;
import com.dianping.bizcomponent.widgets.videoview.manager.BizVideoPlayerManager;
import com.dianping.bizcomponent.widgets.videoview.ui.BizCusVideoView;
import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.util.CameraLogTag;
import com.dianping.videoview.widget.scale.VideoScaleType;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Desc:头图即支持本地资源图片，也支持网络资源图片，也支持网络源视频
 */

public class BizPagerDotFlipperTopImageView extends FrameLayout {
    /**
     * Found in the inflated layout in the constructor; all paging goes through it.
     */
    protected BizHeaderViewPager mHeaderViewPager;
    protected BizNavigationDot mNaviDots;
    //view 的 model：
    protected ExtendDotFlipperViewModel mExtendModel;
    //点击图片回调监听
    protected OnMixedViewClickListener mOnMixedViewClickListener;
    //图片滑动监听
    protected OnSlideViewListener mOnSlideViewListener;
    //結束頁面回調
    protected OnFlipperViewListener mOnFlipperViewListener;
    //播放按钮点击回调
    protected OnVideoPlayBtnClickListener mVideoPlayBtnClickListener = null;
    //视频面板切换回调
    protected OnVideoPanelStatusListener mVideoPanelStatusListener = null;
    //视频view 显示回调
    protected OnVideoViewShowListener mVideoViewShowListener = null;

    static {
        PaladinResources.register("cdbbce218370637d312544ca730588bd");
    }

    //用于自定义播放按钮点击事件，返回当前位置、媒体数据及点击的view
    public interface OnVideoPlayBtnClickListener {
        /**
         * Fired from the center icon of a video's control panel, with the page position and bean
         * captured when that page view was bound.
         */
        void onClick(int position, BizMixedMediaBean model, View v);
    }

    //用于自定义图片或视频点击事件的回调,固定图片自定义事件
    public interface OnMixedViewClickListener {
        /**
         * Fired by a short tap on the pager through ImageAdapter.onClick, and by the fullscreen
         * icon of a video's control panel.
         */
        void onClick(int position, BizMixedMediaBean model, View v);
    }

    //图片点击回调，已废弃
    @Deprecated
    public interface OnPhotoClickListener {
        void onClick(int position, View v);
    }

    //图片滑动到结尾回调
    public interface OnFlipperViewListener {
        /**
         * Fired from ImageAdapter.onFooterEvent, only when the pager reports its footer event.
         */
        void onFlipperToEnd();
    }

    //图片滑动中回调
    public interface OnSlideViewListener {
        /**
         * Fired from onPageSelected after mCurrentPosition and the dots are updated, and before
         * the video playing state is restored.
         */
        void onslide(int position);
    }

    //视频面板回调
    public interface OnVideoPanelStatusListener {
        /**
         * The adapter passes on the two statuses in the same order it receives them from the
         * control panel's own listener.
         */
        void onPanelStatusChanged(SimpleControlPanel.PanelStatus newPanelStatus, SimpleControlPanel.PanelStatus oldPanelStatus);
    }

    //视频view 显示回调
    public interface OnVideoViewShowListener {
        /**
         * Fired each time a playable VIDEO page view is bound, whether it is newly created or
         * reused.
         */
        void showCallback();
    }

    //预览头图的model
    public static class ExtendDotFlipperViewModel {
        //大概可以包括图片、视频
        public List<BizMixedMediaBean> mixedModelList;
        //滑到结尾文字
        public String footerText;

        /**
         * A drawable resource id; any positive value takes priority over tagIconUrl in updateView,
         * and when this is 0 or less and the URL is empty the tag image is hidden.
         */
        public int tagIconID;
        public String tagIconUrl;

        /**
         * Shown in mFocusTextView by updateView; null or empty hides that view.
         */
        public String focusText;

        /**
         * Read by each video view's attach listener at attach time, so a change after updateView
         * affects only later attaches.
         */
        public boolean isDefaultPlay = true;

        public ExtendDotFlipperViewModel() {
        }

        public ExtendDotFlipperViewModel(List<BizMixedMediaBean> mixedModelList, String footerText) {
            this.mixedModelList = mixedModelList;
            this.footerText = footerText;
        }

        /**
         * A null list counts as zero items, so getCount and the dot logic in updateView also work
         * for a model without media.
         */
        public int mixedSize() {
            if (mixedModelList == null) {
                return 0;
            }
            return mixedModelList.size();
        }
    }

    /**
     * Pager adapter that keeps one free list per media type: destroyItem fills these lists, and
     * instantiateItemView takes from them before creating anything, so a view is only ever reused
     * for an item of the same type. A reused view keeps the settings it was given when it was
     * created.
     */
    protected class ImageAdapter extends BizDefaultHeaderPagerAdapter {

        private LinkedList<DPNetworkImageView> mImageViewCache = null;
        private LinkedList<BizVideoFrontView> mVideoFrontViewCache = null;
        private LinkedList<BizCusVideoView> mRealVideoViewCache = null;
        /**
         * Tracks the attach listener currently registered on each video view, so that rebinding a
         * reused view first removes the listener that captured the earlier page's position;
         * without this, listeners would pile up and a stale position could trigger autoStart.
         */
        private Map<BizCusVideoView, OnAttachStateChangeListener> mAttachListeners = new HashMap<BizCusVideoView, OnAttachStateChangeListener>();

        public ImageAdapter() {
            mImageViewCache = new LinkedList<DPNetworkImageView>();
            mVideoFrontViewCache = new LinkedList<BizVideoFrontView>();
            mRealVideoViewCache = new LinkedList<BizCusVideoView>();
        }

        /**
         * No leading header page; whether a trailing footer exists is decided by hasFooter.
         */
        @Override
        public boolean hasHeader() {
            return false;
        }

        @Override
        public boolean isCardType() {
            return isCardType;
        }

        @Override
        public int getCount() {
            // Returns 0 until updateView has set a model, so the pager asks for no items before
            // then.
            if (mExtendModel == null) {
                return 0;
            }
            return mExtendModel.mixedSize();
        }

        @Override
        public View instantiateItemView(ViewGroup container, final int position) {
            View itemView = null;
            // The position is below getCount, so the model is set and the index is within the
            // list.
            final BizMixedMediaBean mediaBean = mExtendModel.mixedModelList.get(position);
            BizMixedMediaType type = mediaBean.getType();
            // FAKE_VIDEO pages show only a cover image with a play image and optional tag; no
            // player is created for them.
            if (type == BizMixedMediaType.FAKE_VIDEO) {
                BizVideoFrontView videoFrontView;
                if (mVideoFrontViewCache.size() == 0) {
                    videoFrontView = new BizVideoFrontView(getContext());
                    if (mPlayImg != null) {
                        videoFrontView.setPlayImage(mPlayImg);
                    }
                    // mVideoTagMap is filled by setFakeVideoTagImg, where "isVisible" is true
                    // exactly when a drawable was given, so passing null there clears the tag on
                    // later views.
                    if (mVideoTagMap != null) {
                        boolean isVisible = (boolean) mVideoTagMap.get("isVisible");
                        if (isVisible) {
                            videoFrontView.setVideoTagImg((Drawable) mVideoTagMap.get("resource"));
                        } else {
                            videoFrontView.setVideoTagImg(null);
                        }
                    }
                } else {
                    videoFrontView = mVideoFrontViewCache.removeFirst();
                }
                itemView = videoFrontView;
                // Uses the thumbnail when it is present and falls back to the full URL; for
                // example, thumbnail "" and url "u" loads "u".
                videoFrontView.setImage(TextUtils.isEmpty(mediaBean.getThumbnailUrl()) ? mediaBean.getUrl() : mediaBean.getThumbnailUrl());

            } else if (mediaBean.getType() == BizMixedMediaType.IMAGE) {
                //如果是网络型的图片型的model需要在这里转换成DPNetworkImageView
                final DPNetworkImageView imageView;
                if (mImageViewCache.size() == 0) {
                    // Inflated against the container for its layout params but not attached,
                    // because the pager adds the returned view itself.
                    imageView = (DPNetworkImageView) LayoutInflater.from(container.getContext()).inflate(PaladinResources.resolve(
                            R.layout.biz_widget_header_image_view),
                            container, false);
                    if (imageViewScaleType != null) {
                        imageView.setScaleType(imageViewScaleType);
                    }
                    // Card mode gives new image views a 1px gray border and 20dp corners; views
                    // that are already cached keep their earlier look.
                    if (isCardType) {
                        imageView.setBorderStrokeColor(getResources().getColor(R.color.biz_gray_e1));
                        imageView.setBorderStrokeWidth(1f);
                        imageView.setCornerRadius(CameraLogTag.dip2px(getContext(), 20));
                    }

                } else {
                    imageView = mImageViewCache.removeFirst();
                }
                itemView = imageView;
                imageView.setImage(TextUtils.isEmpty(mediaBean.getThumbnailUrl()) ? mediaBean.getUrl() : mediaBean.getThumbnailUrl());

            } else if (mediaBean.getType() == BizMixedMediaType.VIDEO) {
                final BizCusVideoView realVideoView;
                //新建的视频view默认静音
                if (mRealVideoViewCache.size() == 0) {
                    // -1 means no custom panel layout; the resolved default is written back to the
                    // field, so getPanelLayoutResId returns it from then on.
                    panelLayoutResId = panelLayoutResId > -1 ? panelLayoutResId : PaladinResources.resolve(R.layout.biz_default_video_panel_layout);
                    realVideoView = new BizCusVideoView(getContext(), panelLayoutResId);
                    if (loadingIconResId > -1) {
                        realVideoView.setLoadingIconResId(loadingIconResId);
                    }
                    realVideoView.setShowCaptureEnabled(true);
                    // New video views keep playing when detached, scale to fit, start muted, and
                    // reset to this URL while the manager's stored state for that URL is cleared;
                    // a reused view skips all of this and is only rebound below.
                    realVideoView.willNotStopWhenDetach(true);
                    realVideoView.setVideoScaleType(VideoScaleType.FIT_CENTER, VideoScaleType.FIT_X);
                    realVideoView.setMute(true);
                    realVideoView.resetVideoView(mediaBean.getUrl());
                    BizVideoPlayerManager.getInstance().clearVideoByKey(mediaBean.getUrl());
                    if (isCardType) {
                        realVideoView.setCornerRadius(CameraLogTag.dip2px(getContext(), 20));
                    }
                } else {
                    realVideoView = mRealVideoViewCache.removeFirst();
                }
                itemView = realVideoView;

                // The map is keyed by page position and always holds the view most recently
                // instantiated for that position.
                mCacheShortVideoViewMap.put(position, realVideoView);
                // The panel's fullscreen and center icons are given fresh click listeners on every
                // bind, so they always report the current position and bean.
                final SimpleControlPanel videoControlPanel = realVideoView.getControlPanel();
                // Shows the bean's size text when present, and otherwise the Wi-Fi confirmation
                // string.
                realVideoView.setReminderText(TextUtils.isEmpty(mediaBean.getSize()) ? getResources().getString(R.string.biz_video_wifi_confirm) : mediaBean.getSize());
                //设置视频地址
                realVideoView.setVideo(mediaBean.getUrl());
                realVideoView.setPreviewImage(mediaBean.getPreviewImg());
                // The fullscreen icon reports to the same listener as a tap on an image page.
                videoControlPanel.findViewById(R.id.control_panel_fullscreen_icon).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnMixedViewClickListener != null) {
                                    mOnMixedViewClickListener.onClick(position, mediaBean, v);
                                }
                            }
                        }
                );

                // The center icon reports to the custom play-button listener only; with no
                // listener set, this click does nothing here.
                videoControlPanel.findViewById(R.id.control_panel_center_icon).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mVideoPlayBtnClickListener != null) {
                                    mVideoPlayBtnClickListener.onClick(position, mediaBean, v);
                                }
                            }
                        }
                );

                //attach 时若默认播放且为当前页则自动播放
                OnAttachStateChangeListener attachListener = new OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Autoplay needs both the model's default-play flag and this page being
                        // current when the view attaches; recording "playing" in the manager is
                        // what lets revertVideoPlayStatus resume it after the user pages away and
                        // back.
                        if (mExtendModel.isDefaultPlay) {
                            if (position == mCurrentPosition) {
                                realVideoView.autoStart();
                                BizVideoPlayerManager.getInstance().setVideoPlayingStatus(
                                        realVideoView.getIdentityKey(), true
                                );
                            }
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {

                    }
                };
                // put returns the listener registered for this view by an earlier bind, if there
                // was one.
                OnAttachStateChangeListener oldAttachListener = mAttachListeners.put(realVideoView, attachListener);
                if (oldAttachListener != null) {
                    realVideoView.removeOnAttachStateChangeListener(oldAttachListener);
                }
                realVideoView.addOnAttachStateChangeListener(attachListener);

                // The dot layout follows the panel's current status rather than the parameters:
                // LIGHT_ON hides the dot border and raises the dots with 50dp bottom padding, and
                // any other status shows the border with 8dp padding.
                realVideoView.setPanelStatusListener(new SimpleControlPanel.PanelStatusListener() {
                    @Override
                    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus oldPanelStatus, SimpleControlPanel.PanelStatus newPanelStatus) {

                        if (mVideoPanelStatusListener != null) {
                            mVideoPanelStatusListener.onPanelStatusChanged(oldPanelStatus, newPanelStatus);
                        }

                        if (videoControlPanel.getPanelStatus() == SimpleControlPanel.PanelStatus.LIGHT_ON) {
                            adjustDotLocation(1);
                        } else {
                            adjustDotLocation(0);
                        }
                    }
                });
                // Called after the video view is fully configured, but before the pager adds it to
                // the container.
                if (mVideoViewShowListener != null) {
                    mVideoViewShowListener.showCallback();
                }
            }



            // Stays null for any media type other than the three handled above.
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each view is detached and returned to the free list for its type; any other object
            // is ignored.
            if (object == null) {
                return;
            }
            if (object instanceof DPNetworkImageView) {
                DPNetworkImageView itemView = (DPNetworkImageView) object;
                container.removeView(itemView);
                mImageViewCache.add(itemView);

            } else if (object instanceof BizVideoFrontView) {
                BizVideoFrontView itemView = (BizVideoFrontView) object;
                container.removeView(itemView);
                mVideoFrontViewCache.add(itemView);

            } else if (object instanceof BizCusVideoView) {
                BizCusVideoView itemView = ((BizCusVideoView) object);
                container.removeView(itemView);
                mRealVideoViewCache.add(itemView);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // mCurrentPosition is set first so that the attach listener and updateVideoStatus,
            // which compare against it, see the new page.
            mCurrentPosition = position;
            mNaviDots.moveToPosition(position);
            if (mOnSlideViewListener != null) {
                mOnSlideViewListener.onslide(position);
            }
            revertVideoPlayStatus(position);
        }

        @Override
        public void onPageCurrent(int position) {
            // Turns off the given page's video panel and pauses its video if it is playing; pages
            // without a video are skipped inside both helpers.
            ctrlPanelLigth(position, SimpleControlPanel.PanelStatus.LIGHT_OFF);
            saveVideoViewStatus(position);
        }

        @Override
        public String getFooterText() {
            if (mExtendModel == null) {
                // A fallback with one character per line; hasFooter is false without a model, so
                // the pager does not ask for a footer then.
                return "滑\n动\n查\n看\n下\n一\n页\n面";
            }
            return mExtendModel.footerText;
        }

        @Override
        public boolean hasFooter() {
            if (mExtendModel == null) {
                return false;
            }
            return !TextUtils.isEmpty(mExtendModel.footerText);
        }

        public void onClick(int position, View v) {
            // Taps that arrive before updateView, or on a position past the media list (such as
            // the footer), are ignored.
            if (mExtendModel == null || position >= mExtendModel.mixedSize()) {
                return;
            }
            BizMixedMediaBean model = mExtendModel.mixedModelList.get(position);
            if (mOnMixedViewClickListener != null) {
                mOnMixedViewClickListener.onClick(position, model, v);
            }
        }

        @Override
        public void onFooterEvent(ViewGroup container) {
            if (mOnFlipperViewListener != null) {
                mOnFlipperViewListener.onFlipperToEnd();
            }
        }

    }

    public BizPagerDotFlipperTopImageView(Context context) {
        // Both shorter constructors delegate to the three-argument one, which inflates the layout.
        this(context, null);
    }

    public BizPagerDotFlipperTopImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected DPNetworkImageView mTagImageView;
    protected TextView mFocusTextView;
    protected RelativeLayout mCtrlBorder;
    protected ImageAdapter mAdapter;

    protected int mImageHeight;

    protected Drawable mPlayImg;

    /**
     * -1 until setDotMarginBottom receives a value of 0 or more; adjustDotPaddings uses it as the
     * dots' bottom padding, and adjustDotMargin subtracts it from the requested margin.
     */
    protected int mDotMarginBottom = -1;

    /**
     * Created by the first updateView; until then each video helper finds it null and returns
     * early.
     */
    protected Map<Integer, BizCusVideoView> mCacheShortVideoViewMap = null;

    /**
     * Holds the "isVisible" and "resource" entries written by setFakeVideoTagImg; null until that
     * method is called.
     */
    protected Map<String, Object> mVideoTagMap;

    /**
     * -1 means the default panel layout is used when the first video view is created.
     */
    protected int panelLayoutResId = -1;

    private int loadingIconResId = -1;

    /**
     * The page last reported by onPageSelected; 0 before any selection.
     */
    protected int mCurrentPosition = 0;

    /**
     * Only setCradType can change this, and it only ever sets it to true.
     */
    private boolean isCardType = false;

    protected ImageView.ScaleType imageViewScaleType;

    public BizPagerDotFlipperTopImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the header layout into this view and fills the parent; the findViewById calls
        // below depend on that layout.
        inflate(context, PaladinResources.resolve(R.layout.biz_widget_dot_top_flipper_header_view_layout), this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTagImageView = findViewById(R.id.tag_image);
        mHeaderViewPager = findViewById(R.id.pager_header_view);
        mNaviDots = findViewById(R.id.pager_malls_nav_dots);
        mCtrlBorder = findViewById(R.id.pager_malls_nav_ctrl_border);
        mFocusTextView = findViewById(R.id.focus_count);
        mAdapter = new ImageAdapter();
        // A touch counts as a tap when it moves less than 50px both horizontally and vertically
        // between down and up; the current page is then reported. The listener returns false so
        // the pager still scrolls, and exceptions thrown from the click path are swallowed.
        mHeaderViewPager.setOnTouchListener(new View.OnTouchListener() {
            float startX = 0;
            float startY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float y = event.getX();
                    if (Math.abs(y - startX) < 50 && Math.abs(event.getY() - startY) < 50) {
                        try {
                            mAdapter.onClick(mHeaderViewPager.getCurrentPage(), mHeaderViewPager);
                        } catch (Exception e) {
                        }
                    }
                }
                return false;
            }
        });
        // Needs mCtrlBorder, so it runs after the views are looked up.
        setDotBorder();
    }

    protected void setDotBorder() {
        // Moves the dot border to the bottom center, only if the border already has layout params.
        LayoutParams localLayoutParams = (LayoutParams) mCtrlBorder.getLayoutParams();
        if (localLayoutParams != null) {
            localLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//底部居中
            mCtrlBorder.setLayoutParams(localLayoutParams);
        }
    }

    /**
     * 是否显示钮点指示器的边界
     */
    private void ctrlDotBorder(boolean isShowBorder) {
        // INVISIBLE rather than GONE, so the dots keep their place when the border is hidden.
        if (mCtrlBorder == null) {
            return;
        }
        if (isShowBorder) {
            mCtrlBorder.setVisibility(View.VISIBLE);
        } else {
            mCtrlBorder.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更新视图
     */
    public void updateView(ExtendDotFlipperViewModel extendModel) {
        // A null model is ignored and the current pages stay on screen.
        if (extendModel == null) {
            return;
        }
        if (mCacheShortVideoViewMap == null) {
            mCacheShortVideoViewMap = new HashMap<Integer, BizCusVideoView>();
        }
        // Each call replaces the model, re-reads its fields and resets the adapter.
        mExtendModel = extendModel;
        // With a single item, or none, the dots are hidden, and adjustDotLocation then does
        // nothing.
        if (mExtendModel.mixedSize() > 1) {//当个图片的不显示小圆点
            mNaviDots.setTotalDot(mExtendModel.mixedSize());
            mNaviDots.setVisibility(View.VISIBLE);
        } else {
            mNaviDots.setVisibility(View.GONE);
        }
        // The adapter is set after the model is assigned, so the pager reads the new count and
        // items.
        mHeaderViewPager.setAdapter(mAdapter);
        // Tag icon: a positive resource id wins, otherwise the URL is used; if neither is set the
        // icon is hidden.
        if (mExtendModel.tagIconID <= 0 && TextUtils.isEmpty(mExtendModel.tagIconUrl)) {
            mTagImageView.setVisibility(GONE);
        } else {
            mTagImageView.setVisibility(VISIBLE);
            if (mExtendModel.tagIconID > 0) {
                mTagImageView.setImageDrawable(this.getResources().getDrawable(mExtendModel.tagIconID));
            } else {
                mTagImageView.setImage(mExtendModel.tagIconUrl);
            }
        }
        if (TextUtils.isEmpty(mExtendModel.focusText)) {
            mFocusTextView.setVisibility(GONE);
        } else {
            mFocusTextView.setVisibility(VISIBLE);
            mFocusTextView.setText(mExtendModel.focusText);
        }
    }

    /**
     * Only enables card mode; passing false is ignored. It has to be called before updateView,
     * because cards are styled only when a view is created.
     */
    public void setCradType(boolean cradType) {
        if (!cradType || mHeaderViewPager == null) return;
        isCardType = cradType;
        mHeaderViewPager.setCradType(true);
    }

    //设置视频控制面板布局文件
    public void setPanelLayoutResId(int resId) {
        panelLayoutResId = resId;
    }

    //设置loading
    public void setLoadingIconResId(int resId) {
        loadingIconResId = resId;
    }


    /**
     * 设置小圆点未选中状态的图片
     */
    public void setDotNormalDrawable(Drawable drawable) {
        mNaviDots.setDotNormalDrawable(drawable);
    }

    /**
     * 设置小圆点未选中状态的图片
     */
    public void setDotNormalResourceId(int id) {
        // Negative ids are ignored, so the current dot image stays.
        if (id < 0) {
            return;
        }
        mNaviDots.setDotNormalId(id);
    }

    /**
     * 设置小圆点选中状态的图片
     */
    public void setDotPressedDrawable(Drawable drawable) {
        mNaviDots.setDotPressedDrawable(drawable);
    }

    /**
     * 设置小圆点选中状态的图片
     */
    public void setDotPressedResourceId(int id) {
        // Negative ids are ignored, as for the normal dot.
        if (id < 0) {
            return;
        }
        mNaviDots.setDotPressedId(id);
    }

    /**
     * 重新布局下钮点指示器的位置
     */
    private void adjustDotLocation(int mode) {
        // Does nothing while the dots are hidden. Mode 0 shows the border with 8dp of bottom
        // padding; any other mode hides it and uses 50dp, lifting the dots above a lit control
        // panel.
        if (mNaviDots == null || mNaviDots.getVisibility() != View.VISIBLE) {
            return;
        }
        int padding8 = CameraLogTag.dip2px(getContext(), 8);
        int padding50 = CameraLogTag.dip2px(getContext(), 50);
        if (mode == 0) {
            ctrlDotBorder(true);
            mNaviDots.setPadding(0, padding8, 0, padding8);
        } else {
            ctrlDotBorder(false);
            mNaviDots.setPadding(0, padding8, 0, padding50);
        }

    }


    /**
     * The same listener also receives fullscreen-icon clicks from video pages.
     */
    public void setmOnMixedViewClickListener(OnMixedViewClickListener mOnMixedViewClickListener) {
        this.mOnMixedViewClickListener = mOnMixedViewClickListener;
    }

    public void setOnFlipperViewListener(OnFlipperViewListener mOnFlipperListener) {
        this.mOnFlipperViewListener = mOnFlipperListener;
    }

    public void setmOnSlideViewListener(OnSlideViewListener mOnSlideViewListener) {
        this.mOnSlideViewListener = mOnSlideViewListener;
    }

    public void setmVideoPlayBtnClickListener(OnVideoPlayBtnClickListener mVideoPlayBtnClickListener) {
        this.mVideoPlayBtnClickListener = mVideoPlayBtnClickListener;
    }

    public void setmVideoPanelStatusListener(OnVideoPanelStatusListener mVideoPanelStatusListener) {
        this.mVideoPanelStatusListener = mVideoPanelStatusListener;
    }

    public void setVideoViewShowListener(OnVideoViewShowListener mVideoViewShowListener) {
        this.mVideoViewShowListener = mVideoViewShowListener;
    }

    public void setImageHeight(int height) {
        mImageHeight = height;
        // The constructor installs layout params, so the height normally applies at once; without
        // params, only the field is stored.
        if (getLayoutParams() != null) {
            getLayoutParams().height = height;
        }
    }

    public void setPlayImg(Drawable img) {
        mPlayImg = img;
    }

    public void setImageViewScalType(ImageView.ScaleType scaleType) {
        this.imageViewScaleType = scaleType;
    }

    /**
     * 设置钮点导航的偏移量
     */
    public void setDotMarginBottom(int bottom) {
        // Negative values are ignored; the value is used as the dots' bottom padding, with an 8dp
        // top padding.
        if (bottom < 0) {
            return;
        }
        mDotMarginBottom = bottom;
        adjustDotPaddings();
    }

    /**
     * Stores the first value as mDotMarginBottom without changing padding, then, if marginBottomDP
     * is 0 or more, sets the top margin to the difference; for example, 40 and 120 give a top
     * margin of 80.
     */
    public void setDotMarginBottom(int padding50, int marginBottomDP) {
        if (padding50 < 0) {
            return;
        }
        mDotMarginBottom = padding50;
        if (marginBottomDP >= 0) {
            adjustDotMargin(marginBottomDP);
        }
    }

    /**
     * 设置钮点导航视图的padding
     */
    private void adjustDotPaddings() {
        if (mNaviDots == null) {
            return;
        }
        int padding8 = CameraLogTag.dip2px(getContext(), 8);
        mNaviDots.setPadding(0, padding8, 0, mDotMarginBottom);
    }

    /**
     * 设置钮点导航与图片的距离
     */
    private void adjustDotMargin(int marginBottomDP) {
        if (mNaviDots == null) {
            return;
        }
        // Replaces the dots' layout params outright, so any gravity or margins from the layout
        // file are lost.
        LayoutParams localLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        localLayoutParams.setMargins(0, marginBottomDP - mDotMarginBottom, 0, 0);
        mNaviDots.setLayoutParams(localLayoutParams);
    }


    /**
     * Read only when a new fake-video cover is created; covers already on screen or cached keep
     * their earlier tag.
     */
    public void setFakeVideoTagImg(Drawable resource) {
        if (mVideoTagMap == null) {
            mVideoTagMap = new HashMap<>();
        }
        mVideoTagMap.put("isVisible", resource != null);
        mVideoTagMap.put("resource", resource);
    }

    /**
     * 切换指定页视频面板的亮灭状态
     */
    protected void ctrlPanelLigth(int pageIndex, SimpleControlPanel.PanelStatus panelStatus) {
        // Switches only between LIGHT_ON and LIGHT_OFF; if the panel is already in the requested
        // state, or in some other status, nothing changes.
        if (mCacheShortVideoViewMap == null || !mCacheShortVideoViewMap.containsKey(pageIndex)) {
            return;
        }
        BizCusVideoView videoView = mCacheShortVideoViewMap.get(pageIndex);
        if (videoView == null) {
            return;
        }

        SimpleControlPanel controlPanel = videoView.getControlPanel();
        if (controlPanel == null) {
            return;
        }
        if (panelStatus == SimpleControlPanel.PanelStatus.LIGHT_OFF) {
            if (controlPanel.getPanelStatus() == SimpleControlPanel.PanelStatus.LIGHT_ON) {
                controlPanel.setPanelStatus(panelStatus);
            }
        }

        if (panelStatus == SimpleControlPanel.PanelStatus.LIGHT_ON) {
            if (controlPanel.getPanelStatus() == SimpleControlPanel.PanelStatus.LIGHT_OFF) {
                controlPanel.setPanelStatus(panelStatus);
            }
        }

    }

    /**
     * 暂停指定页正在播放的视频
     */
    public void saveVideoViewStatus(int pageIndex) {
        // Pages with no video in the map are ignored, and only a video that is playing is paused.
        if (mCacheShortVideoViewMap == null || !mCacheShortVideoViewMap.containsKey(pageIndex)) {
            return;
        }
        BizCusVideoView videoView = mCacheShortVideoViewMap.get(pageIndex);
        if (videoView == null) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * 恢复视图播放状态
     */
    public void revertVideoPlayStatus(int pageIndex) {
        // The manager's record, looked up by the view's identity key, decides: a video recorded as
        // playing is resumed, and any other is paused.
        if (mCacheShortVideoViewMap == null || !mCacheShortVideoViewMap.containsKey(pageIndex)) {
            return;
        }
        BizCusVideoView videoView = mCacheShortVideoViewMap.get(pageIndex);
        if (videoView == null) {
            return;
        }
        //如果是播放状态则继续播放
        boolean isPlaying = BizVideoPlayerManager.getInstance().getVideoPlayingStatus(videoView.getIdentityKey());
        if (isPlaying) {
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    //控制指定index的videoview的播放状态
    public void videoPlayCtrl(int pageIndex, BizVideoPlayStateType playStateType) {
        // The index check relies on the model, which is set by the same updateView call that
        // creates the map. Play-state types other than the three handled here do nothing.
        if (mCacheShortVideoViewMap == null || pageIndex >= mExtendModel.mixedSize() || !mCacheShortVideoViewMap.containsKey(pageIndex)) {
            return;
        }
        BizCusVideoView videoView = mCacheShortVideoViewMap.get(pageIndex);
        if (videoView == null) {
            return;
        }

        if (playStateType == BizVideoPlayStateType.START) {
            videoView.start();
        } else if (playStateType == BizVideoPlayStateType.PAUSE) {
            videoView.pause();
        } else if (playStateType == BizVideoPlayStateType.STOP) {
            videoView.stop();
        }

    }

    /**
     * 返回指定位置的视频播放状态
     */
    public boolean getVideoIsPlaying(int pageIndex) {
        // Reports false for an index with no video; otherwise returns the manager's record, not
        // the player's live state.
        if (mCacheShortVideoViewMap == null || pageIndex >= mExtendModel.mixedSize()) {
            return false;
        }
        BizCusVideoView videoView = mCacheShortVideoViewMap.get(pageIndex);
        if (videoView == null) {
            return false;
        }
        return BizVideoPlayerManager.getInstance().getVideoPlayingStatus(videoView.getIdentityKey());
    }

    //返回指定位置的mute状态
    public boolean getVideoIsMute(int pageIndex) {
        // Defaults to muted when there is no video, matching new video views, which start muted.
        if (mCacheShortVideoViewMap == null || pageIndex >= mExtendModel.mixedSize()) {
            return true;
        }
        BizCusVideoView videoView = mCacheShortVideoViewMap.get(pageIndex);
        if (videoView == null) {
            return true;
        }
        return BizVideoPlayerManager.getInstance().getVideoMuteStatus(videoView.getIdentityKey());
    }

    /**
     * 更新当前页视频的播放与静音状态
     */
    public void updateVideoStatus(int pageIndex) {
        if (mCacheShortVideoViewMap == null) {
            return;
        }
        // Only the current page is synced; the play and mute states are both copied from the
        // manager's record.
        if (pageIndex != mCurrentPosition) {
            return;
        }
        if (!mCacheShortVideoViewMap.containsKey(pageIndex)) {
            return;
        }
        BizCusVideoView videoView = mCacheShortVideoViewMap.get(pageIndex);
        if (videoView == null) {
            return;
        }

        //如果是播放状态则继续播放
        boolean isPlaying = BizVideoPlayerManager.getInstance().getVideoPlayingStatus(videoView.getIdentityKey());
        if (isPlaying) {
            videoView.start();
        } else {
            videoView.pause();
        }
        videoView.setMute(BizVideoPlayerManager.getInstance().getVideoMuteStatus(videoView.getIdentityKey()));
    }

    //获取当前view pagerView 的position
    public int getPageCurrentPosition() {
        // Updated only by onPageSelected, so a call to moveToIndexPager shows here once the pager
        // reports the selection.
        return mCurrentPosition;
    }

    //获取当前pannel
    public SimpleControlPanel getCurrentPannel() {
        // Null on pages that are not playable videos, or before updateView.
        if (mCacheShortVideoViewMap == null || !mCacheShortVideoViewMap.containsKey(mCurrentPosition)) {
            return null;
        }
        BizCusVideoView videoView = mCacheShortVideoViewMap.get(mCurrentPosition);
        if (videoView == null) {
            return null;
        }
        return videoView.getControlPanel();
    }

    public int getPanelLayoutResId() {
        return panelLayoutResId;
    }

    public void moveToIndexPager(int index) {
        // Ignores indexes outside the model and the current page. For a page that is not a video,
        // the dots are reset to mode 0 here because no panel listener will reset them; video pages
        // leave the dot layout to their panel.
        if (index < 0 || index >= mExtendModel.mixedSize() || index == mCurrentPosition) {
            return;
        }
        mHeaderViewPager.setCurrentPage(index);
        BizMixedMediaBean bizMixedMediaBean = mExtendModel.mixedModelList.get(index);
        if (bizMixedMediaBean != null && bizMixedMediaBean.getType() != BizMixedMediaType.VIDEO) {
            adjustDotLocation(0);
        }
    }

    //暂停所有已缓存的视频，返回的列表为空
    public ArrayList<BizVideoStatusBean> getVideoStatusList() {
        // Null before updateView; otherwise every video view in the map is paused.
        if (mCacheShortVideoViewMap == null) {
            return null;
        }
        ArrayList<BizVideoStatusBean> resultList = new ArrayList<>();
        for (Map.Entry<Integer, BizCusVideoView> entry : mCacheShortVideoViewMap.entrySet()) {
            BizCusVideoView value = entry.getValue();
            value.pause();
        }
        return resultList;
    }
}
