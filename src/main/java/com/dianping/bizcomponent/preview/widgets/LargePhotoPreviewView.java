/*
 * Shows a full-screen pager over a mixed list of images, videos and video thumbnail pages, with a
 * header (close button, title, "more" link label) and a footer of navigation dots. updateView
 * keeps the first model it gets, styles the background and header and footer, binds the inner
 * adapter and jumps to the model's start index. The adapter builds a page for each item by media
 * type and reuses destroyed pages from queues kept per type. On each page change it refreshes the
 * title, "more" label and dots. It also resumes or pauses that page's video from the play status
 * that BizVideoPlayerManager stores per video identity key. updateView must run before
 * notifydatasetchanged, setPanelLayoutResId, getPanelLayoutResId or moveToIndexPager, because they
 * read the model without a null check.
 */
package com.dianping.bizcomponent.preview.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.bizcomponent.preview.bean.LargePreviewConfigModel;
import com.dianping.bizcomponent.widgets.container.headview.BizVideoFrontView;
import com.dianping.bizcomponent.widgets.container.headview.adapter.BizDefaultHeaderPagerAdapter;
import com.dianping.bizcomponent.widgets.container.headview.viewpager.BizHeaderViewPager;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.dianping.bizcomponent.widgets.videoview.enums.BizMixedMediaType;
import com.dianping.bizcomponent.widgets.videoview.manager.BizVideoPlayerManager;
import com.dianping.bizcomponent.widgets.videoview.ui.BizCusVideoView;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 针对大图预览页的整合
 */
public class LargePhotoPreviewView extends FrameLayout {
    protected ImageView.ScaleType imageViewScaleType;
    protected View.OnClickListener mOnLeftTopImgClickListener;
    /**
     * Told 1 when the footer event fires and 0 when the header event fires.
     */
    protected OnFlipperViewListener mOnFlipperViewListener;
    /**
     * Called from onPageSelected with the new position and its media item.
     */
    protected OnSlideViewListener mOnSlideViewListener;
    protected LargePhotoImageAdapter mAdapter;
    /**
     * Assigned only by the first updateView call with a non-null model. Later models are ignored,
     * and every other method reads this one.
     */
    protected LargePhotoPreviewView.PreviewFlipperViewModel mExtendModel;
    /**
     * Reached through the adapter's onClick, which looks up the item for the clicked position.
     */
    protected OnMixedViewClickListener mOnMixedViewClickListener;

    /**
     * Maps a page position to the video view of a VIDEO page. Entries are added in
     * instantiateItemView and are not removed in destroyItem, so a position keeps its last view
     * until notifydatasetchanged clears the map.
     */
    protected Map<Integer, BizCusVideoView> mCacheShortVideoViewMap = null;
    /**
     * Updated in onPageSelected and starts at 0, so moveToIndexPager(0) on first load does
     * nothing.
     */
    protected int mCurrentPosition = 0;
    protected boolean isDefaultPlay = false;

    /**
     * Applied only to thumbnail-video pages created after it is set. Recycled ones keep the image
     * they already had.
     */
    protected Drawable mPlayImg;

    /**
     * Always holds the pair of keys "isVisible" and "resource", written together by
     * setFakeVideoTagImg.
     */
    protected Map<String, Object> mVideoTagMap;

    static {
        b.a("1e828f008554e5f92055d853aa53359a");
    }

    public LargePhotoPreviewView(Context context) {
        this(context, null);
    }

    public LargePhotoPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so every instance inflates the same layout and
     * builds one adapter.
     */
    public LargePhotoPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is inflated with this view as its root, which lets the findViewById calls
        // below find its children.
        inflate(context, b.a(R.layout.biz_large_photo_preview), this);
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The black background is a default, replaced by bgViewInit when the config holds a
        // parseable color.
        setBackgroundResource(R.color.biz_black);

        mHeaderViewPager = (BizHeaderViewPager) findViewById(R.id.largephoto_viewpager);
        mNaviDots = (BizNavigationDot) findViewById(R.id.largephoto__dots);

        mCloseImg = (ImageView) findViewById(R.id.largephoto_close);
        mTitleTv = (TextView) findViewById(R.id.largephoto_title_label);
        mMoreLabelTv = (TextView) findViewById(R.id.largephoto_more_label);

        headerLayout = (FrameLayout) findViewById(R.id.largephoto__headerview);
        footerLatout = (FrameLayout) findViewById(R.id.largephoto__footerview);

        // One adapter instance lives for the whole view and is re-set on the pager by both
        // updateView and notifydatasetchanged.
        mAdapter = new LargePhotoPreviewView.LargePhotoImageAdapter();
    }

    public void setTitleShow(boolean isShow) {
        if (mTitleTv != null) {
            mTitleTv.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    public void setCloseImg(int resId) {
        if (mCloseImg != null) {
            mCloseImg.setImageResource(resId);
        }
    }

    public void setCloseImg(Drawable drawable) {
        // A null drawable is ignored, so this overload cannot clear the icon.
        if (mCloseImg != null && drawable != null) {
            mCloseImg.setImageDrawable(drawable);
        }
    }

    public void setTitleText(String text) {
        // Empty text is ignored. Title text set here is overwritten whenever titleShowCtrl fills
        // in an item's title.
        if (mTitleTv != null && !TextUtils.isEmpty(text)) {
            mTitleTv.setText(text);
        }
    }


    public void setMoreLabelColor(String colorcode) {
        if (TextUtils.isEmpty(colorcode)) {
            return;
        }
        // Accepts strings that Color.parseColor understands, such as "#RRGGBB". A bad string
        // throws IllegalArgumentException, which is swallowed, so the label keeps its current
        // color.
        try {
            mMoreLabelTv.setTextColor(Color.parseColor(colorcode));
        } catch (IllegalArgumentException c) {
        }

    }


    /**
     * The order matters. The video map must exist before the adapter builds pages, since VIDEO
     * pages are put into it. The header and footer setup reads mExtendModel.configModel. The
     * adapter must be bound before moveToIndexPager moves the pager.
     */
    public void updateView(LargePhotoPreviewView.PreviewFlipperViewModel model) {
        if (model == null) {
            return;
        }

        if (mCacheShortVideoViewMap == null) {
            mCacheShortVideoViewMap = new HashMap<>();
        }
        if (mExtendModel == null) {
            mExtendModel = model;
        }
        bgViewInit();
        cusInit();
        mHeaderViewPager.setAdapter(mAdapter);

        // For example, start index 2 with five items calls setCurrentPage(2). Start index 0 is
        // skipped because mCurrentPosition is already 0.
        moveToIndexPager(mExtendModel.mCurrentPosition);
    }

    /**
     * 对其他的模块提供刷新
     */
    public void notifydatasetchanged() {

        if (mCacheShortVideoViewMap == null) {
            mCacheShortVideoViewMap = new HashMap<>();
        } else {
            mCacheShortVideoViewMap.clear();
        }

        mHeaderViewPager.setAdapter(mAdapter);
        moveToIndexPager(mExtendModel.mCurrentPosition);
    }

    private void bgViewInit() {
        // Any exception, such as an unparseable or null color string, is caught and printed, and
        // the earlier background stays.
        try {
            setBackgroundColor(Color.parseColor(mExtendModel.configModel.getBackgroundColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cusInit() {

        headerViewShowCtrl();
        footerViewShowCtrl();
    }

    /**
     * Runs each time the header is shown, replacing both listeners. The click handlers read their
     * targets at click time.
     */
    private void setViewListener() {
        mMoreLabelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                // The tag is the album link that moreViewSHowCtrl stored for the current item. It
                // is opened as a URI with ACTION_VIEW from this view's context.
                if (tag != null && tag instanceof String && !TextUtils.isEmpty(String.valueOf(tag))) {
                    Uri uri = Uri.parse(String.valueOf(tag));
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(it);
                }

            }
        });

        mCloseImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses whatever listener is set when the click happens, so
                // setOnLeftTopImgClickListener works before or after updateView.
                if (mOnLeftTopImgClickListener != null) {
                    mOnLeftTopImgClickListener.onClick(view);
                }
            }
        });
    }

    private ImageView getImageViewByPosition(int position) {
        // Only IMAGE pages get their position as a tag (see instantiateItemView), so other page
        // types fall through to null.
        View view = mHeaderViewPager.findViewWithTag(position);
        if (view != null && view instanceof BizImageLoadingLayout) {

            return ((BizImageLoadingLayout) view).getCurrentImageView();
        }
        return null;
    }

    // header有关操作*********************************************************
    private FrameLayout headerLayout;
    private FrameLayout footerLatout;
    private BizHeaderViewPager mHeaderViewPager;
    private BizNavigationDot mNaviDots;

    private ImageView mCloseImg;
    private TextView mTitleTv;
    private TextView mMoreLabelTv;
    /**
     * Whether a photo album link is active. Set in moreViewShowCtrl and read by onPageSelected to
     * decide whether the "more" label needs refreshing.
     */
    private boolean isRealMoreImg = false;


    private boolean isRealMoreVideo = false;

    /**
     * The title, "more" label and click listeners are set up only when the config asks for a
     * header.
     */
    private void headerViewShowCtrl() {
        if (headerLayout == null) {
            return;
        }
        if (mExtendModel.configModel.isNeedHeaderView()) {
            headerLayout.setVisibility(View.VISIBLE);
            titleShowCtrl();
            moreViewShowCtrl();
            setViewListener();
        } else {
            headerLayout.setVisibility(View.GONE);
        }
    }

    private void footerViewShowCtrl() {
        if (footerLatout == null) {
            return;
        }
        // The dots are configured only when the footer is needed. Otherwise the whole footer is
        // hidden along with them.
        if (mExtendModel.configModel.isNeedFooterView()) {
            footerLatout.setVisibility(View.VISIBLE);
            dotShowCtrl();
        } else {
            footerLatout.setVisibility(View.GONE);
        }
    }

    private void dotShowCtrl() {
        // Dots need the config flag and more than one item. With a single item the dots stay
        // hidden even if the flag is on.
        if (mExtendModel.configModel.isEnableShowDot() && mExtendModel.mixedSize() > 1) {
            mNaviDots.setTotalDot(mExtendModel.mixedSize());
            mNaviDots.setVisibility(View.VISIBLE);
        } else {
            mNaviDots.setVisibility(View.GONE);
        }
    }

    /**
     * Two flags are involved. The config flag shows or hides the title view, while the model's
     * enableShowTitle decides whether item titles are written into it.
     */
    private void titleShowCtrl() {
        /**
         * 判断标题的显示
         */
        setTitleShow(mExtendModel.configModel.isEnableShowTitle());

        if (!mExtendModel.enableShowTitle || mExtendModel.mixedSize() <= 0) {
            return;
        }

        // Seeds the title from the first item whatever the start index is. Later page selections
        // replace it.
        titleShowCtrl(mExtendModel.mixedModelList.get(0));
    }

    /**
     * 标题显示
     */
    private void titleShowCtrl(BizMixedMediaBean bizMixedMediaBean) {

        // With enableShowTitle false the title view keeps whatever text it already had.
        if (!mExtendModel.enableShowTitle) {
            return;
        }

        if (bizMixedMediaBean != null) {
            mTitleTv.setText(bizMixedMediaBean.getTl());
        }
    }


    private void moreViewShowCtrl() {
        /**
         * 可以跳任何地方，不一定要相册
         */
        if (mMoreLabelTv == null) {
            return;
        }
        // A category counts as active only when its flag is on and its link is non-empty. For
        // example, enablePhotoAlbum true with an empty photoAlbumLink leaves isRealMoreImg false.
        if (mExtendModel.enablePhotoAlbum && !TextUtils.isEmpty(mExtendModel.photoAlbumLink)) {
            isRealMoreImg = true;
        } else {
            isRealMoreImg = false;
        }


        if (mExtendModel.enableVideoAlbum && !TextUtils.isEmpty(mExtendModel.videoAlbumLink)) {
            isRealMoreVideo = true;
        } else {
            isRealMoreVideo = false;
        }


        if (!isRealMoreImg && !isRealMoreVideo) {
            // INVISIBLE rather than GONE, so the label keeps its space in the header layout.
            mMoreLabelTv.setVisibility(View.INVISIBLE);
            return;
        }

        // Starts from the first item, like the title. onPageSelected updates it as the user pages.
        if (mExtendModel.mixedModelList.size() > 0) {
            moreViewSHowCtrl(mExtendModel.mixedModelList.get(0));
        }


    }

    /**
     * Chooses text, link tag and visibility from which album links are active and the item's type.
     * The custom color is applied only in the branch where both are active. For example, with only
     * a photo link and a VIDEO or thumbnail-video item, the label is hidden.
     */
    private void moreViewSHowCtrl(BizMixedMediaBean bizMixedMediaBean) {
        if (mMoreLabelTv == null || bizMixedMediaBean == null) {
            return;
        }


        if (isRealMoreVideo && isRealMoreImg) {
            /**
             * 显示
             */
            mMoreLabelTv.setVisibility(VISIBLE);
            setMoreLabelColor(mExtendModel.moreLabelColor);
            if (bizMixedMediaBean.getType() == BizMixedMediaType.IMAGE) {
                mMoreLabelTv.setText(R.string.biz_large_photo_preview_more);
                mMoreLabelTv.setTag(mExtendModel.photoAlbumLink);
            } else {
                // Any non-IMAGE type, including the thumbnail-video type, is treated as video
                // here.
                mMoreLabelTv.setTag(mExtendModel.videoAlbumLink);
                mMoreLabelTv.setText(R.string.biz_large_video_preview_more);
            }
        } else if (isRealMoreImg && !isRealMoreVideo) {
            if (bizMixedMediaBean.getType() == BizMixedMediaType.IMAGE) {
                mMoreLabelTv.setVisibility(VISIBLE);
                mMoreLabelTv.setText(R.string.biz_large_photo_preview_more);
                mMoreLabelTv.setTag(mExtendModel.photoAlbumLink);
            } else {
                mMoreLabelTv.setVisibility(View.INVISIBLE);
            }

        } else if (isRealMoreVideo && !isRealMoreImg) {
            if (bizMixedMediaBean.getType() == BizMixedMediaType.IMAGE) {
                mMoreLabelTv.setVisibility(View.INVISIBLE);
            } else {
                mMoreLabelTv.setVisibility(VISIBLE);
                mMoreLabelTv.setTag(mExtendModel.videoAlbumLink);
                mMoreLabelTv.setText(R.string.biz_large_video_preview_more);
            }
        } else {
            mMoreLabelTv.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Builds pager pages from mExtendModel.mixedModelList and reuses destroyed pages from one
     * queue per page type.
     */
    protected class LargePhotoImageAdapter extends BizDefaultHeaderPagerAdapter {
        /**
         * Holds VIDEO page layouts removed by destroyItem, reused first-in first-out.
         */
        private LinkedList<BizBaseLoadingLayout> mVideoLoadingCache = new LinkedList<>();
        private LinkedList<BizBaseLoadingLayout> mImageLoadingCache = new LinkedList<>();
        private LinkedList<BizVideoFrontView> mVideoFrontViewCache = new LinkedList<>();

        private LargePhotoImageAdapter() {
        }

        @Override
        public int getCount() {
            if (mExtendModel == null) {
                return 0;
            }
            return mExtendModel.mixedSize();
        }

        @Override
        public View instantiateItemView(ViewGroup container, final int position) {
            View newView = null;
            BizMixedMediaBean model = mExtendModel.mixedModelList.get(position);
            if (model == null) {
                return null;
            }
            if (model.getType() == BizMixedMediaType.FAKE_VIDEO) {
                BizVideoFrontView videoFrontView = null;
                if (mVideoFrontViewCache.size() == 0) {
                    videoFrontView = new BizVideoFrontView(getContext());
                    //这里需要判断是否需要替换播放图片
                    if (mPlayImg != null) {
                        videoFrontView.setPlayImage(mPlayImg);
                    }
                    if (mVideoTagMap != null) {
                        // The unboxing cast relies on setFakeVideoTagImg always writing
                        // "isVisible" whenever the map exists.
                        if ((boolean) mVideoTagMap.get("isVisible")) {
                            videoFrontView.setVideoTagImg((Drawable) mVideoTagMap.get("resource"));
                        } else {
                            videoFrontView.setVideoTagImg(null);
                        }
                    }
                } else {
                    videoFrontView = mVideoFrontViewCache.removeFirst();
                }

                newView = videoFrontView;

                // Uses the thumbnail URL when present, otherwise the item's main URL.
                videoFrontView.setImage(TextUtils.isEmpty(model.getThumbnailUrl()) ? model.getUrl() : model.getThumbnailUrl());
            } else if (model.getType() == BizMixedMediaType.IMAGE) {
                BizImageLoadingLayout imageView = null;
                if (mImageLoadingCache.size() == 0) {
                    imageView = new BizImageLoadingLayout(getContext());
                    newView = imageView;
                    ((BizImageLoadingLayout) newView).setOnImageViewClickListener(imageClickListenter);
                } else {
                    imageView = (BizImageLoadingLayout) mImageLoadingCache.removeFirst();
                    newView = imageView;
                }
                // The position tag lets getImageViewByPosition find this page through
                // findViewWithTag.
                newView.setTag(position);
                // The second argument is true only when this page is the one currently selected.
                imageView.creatPreiviewView(model, getPageCurrentPosition() == position);
            } else if (model.getType() == BizMixedMediaType.VIDEO) {
                BizVideoLoadingLayout videoView = null;
                if (mVideoLoadingCache.size() == 0) {
                    videoView = new BizVideoLoadingLayout(getContext());
                    newView = videoView;
                    // These model options are copied only into newly created video layouts.
                    // Changing the model later does not reach recycled ones.
                    videoView.setAutoPlay(mExtendModel.enableVideoAutoPlay);
                    videoView.setPreviewContinuous(mExtendModel.isPreviewContinuous);
                    videoView.setPanelLayoutResId(getPanelLayoutResId());
                    videoView.setLoopPlayback(mExtendModel.isLoopPlayback);

                    ((BizVideoLoadingLayout) newView).setOnImageViewClickListener(imageClickListenter);
                } else {
                    videoView = (BizVideoLoadingLayout) mVideoLoadingCache.removeFirst();
                    newView = videoView;
                }

                // Set on every bind. It reports mCurrentPosition, the selected page, not the
                // position of this particular page.
                videoView.setOnLandscapeModeChangedListener(new BizBaseLoadingLayout.OnLandscapeModeChangedListener() {
                    @Override
                    public void changed(boolean isLandscape, int imageHeight) {
                        if (mOnLandscapeModeChangedListener != null) {
                            mOnLandscapeModeChangedListener.changed(mCurrentPosition, isLandscape, imageHeight);
                        }
                    }
                });

                videoView.creatPreiviewView(model, getPageCurrentPosition() == position); //是否区做播放

                // Registers the page's video view so save and revert can pause and resume it by
                // position.
                mCacheShortVideoViewMap.put(position, videoView.getDpSimpleVideoView());
            }

            return newView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            if (object == null) {
                return;
            }

            if (object instanceof BizVideoLoadingLayout) {
                BizVideoLoadingLayout videoLoadingLayout = (BizVideoLoadingLayout) object;
                container.removeView(videoLoadingLayout);
                mVideoLoadingCache.add(videoLoadingLayout);

            } else if (object instanceof BizImageLoadingLayout) {
                BizImageLoadingLayout imageLoadingLayout = (BizImageLoadingLayout) object;
                container.removeView(imageLoadingLayout);
                mImageLoadingCache.add(imageLoadingLayout);
            } else if (object instanceof BizVideoFrontView) {
                BizVideoFrontView videoFrontView = (BizVideoFrontView) object;
                container.removeView(videoFrontView);
                mVideoFrontViewCache.add(videoFrontView);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            mNaviDots.moveToPosition(position);
            BizMixedMediaBean mixedMediaBean = mExtendModel.mixedModelList.get(position);

            titleShowCtrl(mixedMediaBean);
            // When no album link is active, the label was already hidden by moreViewShowCtrl and
            // stays that way.
            if (isRealMoreImg || isRealMoreVideo) {
                moreViewSHowCtrl(mixedMediaBean);
            }

            if (mOnSlideViewListener != null) {
                mOnSlideViewListener.onslide(position, mixedMediaBean);
            }

            //做video的状态回调
            revertVideoPlayStatus(position);
        }

        @Override
        public void onPageCurrent(int position) {
            saveVideoViewStatus(position);
        }

        @Override
        public String getFooterText() {
            if (mExtendModel == null) {
                // The default text puts one character per line, so it reads vertically.
                return "滑\n动\n查\n看\n下\n一\n页\n面";
            }
            return mExtendModel.footerText;
        }

        @Override
        public String getHeaderText() {
            if (mExtendModel == null) {
                return "滑\n动\n查\n看\n前\n一\n页\n面";
            }
            return mExtendModel.headerText;
        }

        @Override
        public boolean hasHeader() {
            if (mExtendModel == null) {
                return false;
            }
            return !TextUtils.isEmpty(mExtendModel.headerText);
        }


        @Override
        public boolean hasFooter() {
            if (mExtendModel == null) {
                return false;
            }
            return !TextUtils.isEmpty(mExtendModel.footerText);
        }

        public void onClick(int position, View view) {
            // Positions at or beyond the item count are ignored.
            if (mExtendModel == null || position >= mExtendModel.mixedSize()) {
                return;
            }
            BizMixedMediaBean mixedMediaBean = mExtendModel.mixedModelList.get(position);
            if (mOnMixedViewClickListener != null) {
                mOnMixedViewClickListener.onClick(position, mixedMediaBean, view);
            }
        }

        @Override
        public void onFooterEvent(ViewGroup container) {
            if (mOnFlipperViewListener != null) {
                // 1: 滑到尾部
                mOnFlipperViewListener.onFlipperToEnd(1);
            }
        }

        @Override
        public void onHeaderEvent(ViewGroup container) {
            if (mOnFlipperViewListener != null) {
                // 0: 滑到头部
                mOnFlipperViewListener.onFlipperToEnd(0);
            }
        }

        @Override
        public String getHeaderTvColor() {
            if (mExtendModel == null) {
                return null;
            }
            return mExtendModel.headerTvColor;
        }

        @Override
        public String getFooterTvColor() {
            if (mExtendModel == null) {
                return null;
            }
            return mExtendModel.footerTvColor;
        }

    }

    public void setPanelLayoutResId(int panelLayoutResId) {
        // Read by getPanelLayoutResId only when a new VIDEO layout is created, so set it before
        // pages are built.
        mExtendModel.panelLayoutResId = panelLayoutResId;
    }

    /**
     * 设置未触发的小圆点
     */
    public void setDotNormalDrawable(Drawable originDrawable) {
        mNaviDots.setDotNormalDrawable(originDrawable);
    }

    public void setDotNormalResourceId(int originId) {
        // Negative IDs are ignored. Zero and positive values are passed to the dots.
        if (originId < 0) {
            return;
        }
        mNaviDots.setDotNormalId(originId);
    }

    /**
     * 设置触发后的小圆点图标
     */
    public void setDotPressedDrawable(Drawable shineDrawable) {
        mNaviDots.setDotPressedDrawable(shineDrawable);
    }

    /**
     * Like setDotNormalResourceId, negative IDs are skipped.
     */
    public void setDotPressedResourceId(int shineId) {
        if (shineId < 0) {
            return;
        }
        mNaviDots.setDotPressedId(shineId);
    }

    public void setmOnMixedViewClickListener(OnMixedViewClickListener mOnMixedViewClickListener) {
        this.mOnMixedViewClickListener = mOnMixedViewClickListener;
    }

    public void setOnFlipperViewListener(OnFlipperViewListener listener) {
        mOnFlipperViewListener = listener;
    }

    public void setOnSlideViewListener(OnSlideViewListener listener) {
        mOnSlideViewListener = listener;
    }

    public void setOnLeftTopImgClickListener(OnClickListener listener) {
        mOnLeftTopImgClickListener = listener;
    }


    public void setPlayImg(Drawable drawable) {
        this.mPlayImg = drawable;
    }


    public void setImageViewScalType(ImageView.ScaleType scaleType) {
        imageViewScaleType = scaleType;
    }

    public void setDefaultPlay(boolean defaultPlay) {
        this.isDefaultPlay = defaultPlay;
    }

    /**
     * A null drawable stores isVisible=false, which makes new thumbnail-video pages clear their
     * tag image. Only pages created afterward are affected.
     */
    public void setFakeVideoTagImg(Drawable level) {
        if (mVideoTagMap == null) {
            mVideoTagMap = new HashMap<>();
        }
        mVideoTagMap.put("isVisible", level != null);
        mVideoTagMap.put("resource", level);
    }

    /**
     * Does nothing for positions without a registered video view. Auto-rotation is turned off for
     * the page being left.
     */
    public void saveVideoViewStatus(int position) {
        if (mCacheShortVideoViewMap != null && mCacheShortVideoViewMap.containsKey(position)) {
            BizCusVideoView videoView = mCacheShortVideoViewMap.get(position);
            if (videoView == null) {
                return;
            }
            videoView.setAutoChangeOrientation(false);
            Log.e("LargePhotoPreviewView", videoView.getUrl() + "-----auto----false----status-1--" + videoView.isPlaying());
            // The playing flag is read before pause() is called, so the stored status reflects the
            // state before pausing.
            BizVideoPlayerManager.getInstance().setVideoPlayingStatus(videoView.getIdentityKey(), videoView.isPlaying());
            videoView.pause();
        }
    }

    /**
     * Turns auto-rotation back on and replays the status stored by saveVideoViewStatus. For
     * example, a video that was playing when left starts again, while any other is kept paused.
     */
    public void revertVideoPlayStatus(int position) {
        if (mCacheShortVideoViewMap != null && mCacheShortVideoViewMap.containsKey(position)) {
            BizCusVideoView videoView = mCacheShortVideoViewMap.get(position);
            if (videoView == null) {
                return;
            }
            // 打开视频播放的横竖屏切换
            videoView.setAutoChangeOrientation(true);

            // The status is looked up by the video's identity key, not its position, so it carries
            // across recycled views showing the same video.
            if (BizVideoPlayerManager.getInstance().getVideoPlayingStatus(videoView.getIdentityKey())) {
                videoView.start();
                Log.e("LargePhotoPreviewView", "我走start了");
            } else {
                videoView.pause();
            }
        }
    }

    public int getPageCurrentPosition() {
        return mCurrentPosition;
    }

    public int getPanelLayoutResId() {
        return mExtendModel.panelLayoutResId;
    }

    /**
     * Out-of-range indexes are ignored. With three items, index 3 or -1 does nothing, and the
     * current index is skipped too.
     */
    public void moveToIndexPager(int index) {
        if (index < 0 || index >= mExtendModel.mixedSize()) {
            return;
        }
        if (index == mCurrentPosition) {// 如果跳的是当前页则不执行跳转逻辑
            return;
        }
        mHeaderViewPager.setCurrentPage(index);
    }


    public interface OnImageClickListener {
        void click(View v);
    }

    private OnLandscapeModeChangedListener mOnLandscapeModeChangedListener;

    /**
     * The position passed is the selected page at the time of the change.
     */
    public interface OnLandscapeModeChangedListener {
        void changed(int position, boolean isLandscape, int imageHeight);
    }

    @Deprecated
    public interface OnPhotoClickListener {
        void onClick(int position, View view);
    }

    @Deprecated
    public interface OnVideoClickListener {
        void onClick(int position, BizMixedMediaBean mixedMediaBean, View view);
    }

    /**
     * Receives the clicked position, its media item and the clicked view.
     */
    public interface OnMixedViewClickListener {
        void onClick(int position, BizMixedMediaBean mixedMediaBean, View view);
    }


    public interface OnSlideViewListener {
        void onslide(int poion, BizMixedMediaBean bizMixedMediaBean);
    }

    /**
     * Receives 0 for the header end and 1 for the footer end.
     */
    public interface OnFlipperViewListener {
        void onFlipperToEnd(int ctrl);
    }

    public interface OnVideoViewShowListener {
        void showCallback();
    }

    public interface OnVideoPlayBtnClickListener {
        void onClick(int position, BizMixedMediaBean mixedMediaBean, View view);
    }


    public void setOnImageClickListener(OnImageClickListener listener) {
        this.mOnImageClickListener = listener;
    }

    public void setOnLandscapeModeChangedListener(OnLandscapeModeChangedListener listener) {
        mOnLandscapeModeChangedListener = listener;
    }


    protected OnImageClickListener mOnImageClickListener;
    /**
     * One shared instance is attached to each IMAGE and VIDEO page when it is created. It reads
     * mOnImageClickListener at click time, so setting the listener later still reaches existing
     * pages.
     */
    private OnClickListener imageClickListenter = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnImageClickListener != null) {
                mOnImageClickListener.click(v);
            }
        }
    };

    /**
     * Holds the items plus display options. The view reads its fields directly, so changing them
     * after updateView affects only the code that reads them later.
     */
    public static class PreviewFlipperViewModel {
        public String groupMainKey;
        public LargePreviewConfigModel configModel;
        public List<BizMixedMediaBean> mixedModelList;
        public String headerText;
        public String footerText;

        public String headerTvColor;
        public String footerTvColor;
        //显示是否是连续轮训的
        public boolean isLoopPlayback;

        public Object previewExtra;
        public String itemAction;

        /**
         * The page index that updateView and notifydatasetchanged move the pager to.
         */
        public int mCurrentPosition;

        public boolean enableVideoAutoPlay;
        public boolean enableShowTitle;
        public boolean enablePhotoAlbum;
        public boolean enableVideoAlbum;

        public boolean enableShowDot;

        public boolean isPreviewContinuous;
        public boolean isShowLoading;
        public int panelLayoutResId;

        public String photoAlbumLink;
        public String videoAlbumLink;

        public String moreLabelColor;

        public String extraInfo;

        public ImageView.ScaleType scaleType;

        public PreviewFlipperViewModel() {
        }

        public PreviewFlipperViewModel(List<BizMixedMediaBean> mixedModelList) {
            this.mixedModelList = mixedModelList;
        }

        /**
         * A null list counts as zero items, which keeps getCount and the range checks safe before
         * a list is set.
         */
        public int mixedSize() {
            return mixedModelList != null ? mixedModelList.size() : 0;
        }

    }


}
