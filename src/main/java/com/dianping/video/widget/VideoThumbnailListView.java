/*
 * Shows a horizontal video-trimming bar: a scrolling RecyclerView of thumbnails under two
 * draggable handles whose distance marks a time range. Child views are built only after the first
 * layout, since their sizes come from getWidth(); setVideoInfo then works out thumbnail spacing,
 * milliseconds per pixel and the minimum handle gap, and installs a new adapter fed by
 * VideoThumbnailProvider. Dragging a handle moves its margins together with the border lines, the
 * dark backdrop and the duration label, while scrolling adds to a stored strip offset. Both paths
 * turn handle pixels into times in getSelection and report them through the listener; releasing a
 * handle also fires onVideoSelectionSelected.
 */
package com.dianping.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.util.CameraLogTag;
import com.dianping.util.Logger;
import com.meituan.android.paladin.b;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 视频选取时间轴控件
 *
 */
public class VideoThumbnailListView extends FrameLayout implements View.OnLayoutChangeListener, View.OnTouchListener {
    private static final String TAG = "VideoThumbnailListView";
    /**
     * Measured width, read once in initViews; the right handle's starting position and its outer
     * drag limit in onTouch are both derived from it.
     */
    private int mViewWidth = 0;

    /**
     * Milliseconds of video between consecutive thumbnails; extractVideo overwrites this default,
     * e.g. 15000 / 10 = 1500 for a long video.
     */
    private long mThumbnailInterval = 1000;

    /** 缩略图滚动的位置（因为可以滚动，所以缩略图列表的位置需要记录一下） */
    private int mThumbnailViewCurrentPositionX = 0;

    /**
     * Receives the live range on every recalculation and a single extra notification when a handle
     * is released.
     */
    private OnVideoSelectionChangedListener mVideoSelectionChangedListener;
    /** 左右指示器之间的最小间距 */
    private int mMinTextWidth = 30;

    /** 触屏时当前位置X坐标 */
    private int mCurrentSelectPositionX = 0;
    /**
     * Which handle the current gesture drags; set on ACTION_DOWN and reset to idle on ACTION_UP.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_SELECT_LEFT = 1;
    private static final int MODE_SELECT_RIGHT = 2;
    /** 触屏模式 0:闲置模式 1:左指针控制模式 2:右指针控制模式 */
    private int mSelectMode = MODE_IDLE;

    /** 容器两端padding */
    private int mThumbnailPadding;

    /** 时间条指示器宽度 */
    private int mLineWidth;

    /** 最大可选时长 */
    private long mMaxSelectedDuration = 15 * 1000;

    /** 屏幕内至多显示多少张快照 */
    private int mMaxShownThumbnailCount = 10;
    /** 最短点击时长, 默认为3秒, 通过setMinClickTime修改 */
    private int mMinClickTime = 3000;
    /**
     * Reference time for the proportional scaling of the default pixel gap in setMinClickTime.
     */
    private static final int MIN_CLICK_TIME = 3000;
    /**
     * Extra touch area, in pixels, around each handle image; the horizontal value also offsets the
     * right handle image inside its touch box, which every right-handle position calculation has
     * to add back.
     */
    private static final int CLICK_HORIZONTAL_PADDING = 20, CLICK_VERTICAL_PADDING = 20;
    private String mVideoPath;
    /**
     * Video length in ms; also the upper clamp applied to the end time in showSelection.
     */
    private long mVideoDuration;
    /**
     * Milliseconds per pixel of the visible track, so a strip pixel offset times this gives a
     * video time; it stays 0 until extractVideo runs.
     */
    private double mDurationPerPixel;
    private ThumbNailViewAdapter mThumbNailViewAdapter;
    private int mThumbnailHeight;
    /**
     * One tenth of the track width for the default count of 10, so that many thumbnails fill the
     * space between the handles; the height is 1.4 times this.
     */
    private int mThumbnailWidth;
    private RecyclerView mThumbnailView;
    private TextView mHintBackgroundView;
    private TextView mHintView;
    private View mTopLineView;
    private View mBottomLineView;
    private FrameLayout mLeftLineLayout;
    private ImageView mLeftLineImageView;
    private FrameLayout mRightLineLayout;
    private ImageView mRightLineImageView;
    private Handler mHandler;
    /**
     * Pixel width of the track between the two handle images: view width minus both handle images
     * and both outer paddings.
     */
    private int mRealThumbnailViewWidth;
    /**
     * Number of list items, derived from the video length and the interval in extractVideo.
     */
    private int mThumbnailCount;

    static {
        b.a("b3e1d3dd5c07cb40a9f7ae9c7994149a");
    }

    /**
     * Both constructors only set sizes and wait for the first layout; no child views exist until
     * onLayoutChange.
     */
    public VideoThumbnailListView(Context context) {
        super(context);
        init();
    }

    public VideoThumbnailListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Read only by extractVideo, so a new value takes effect the next time a video is set or the
     * views are first built.
     */
    public void setMaxSelectedDuration(long maxSelectedDuration) {
        mMaxSelectedDuration = maxSelectedDuration;
    }

    public void setOnVideoSelectionChangedListener(
            OnVideoSelectionChangedListener onVideoSelectionChangedListener) {
        mVideoSelectionChangedListener = onVideoSelectionChangedListener;
    }

    /**
     * 视频选择结果变化回调监听
     */
    public interface OnVideoSelectionChangedListener {
        void onVideoSelectionChanged(long startTime, long endTime);

        void onVideoSelectionSelected();
    }

    /**
     * Can be called before or after the first layout: before it, extractVideo and resetView return
     * early and initViews does the extraction later; after it, the strip is rebuilt and the
     * handles moved back to their starting positions.
     */
    public void setVideoInfo(String path, long videoDuration) {
        mVideoPath = path;
        mVideoDuration = videoDuration;
        extractVideo();
        resetView();
    }

    /**
     * The listener registered here fires once and then removes itself in onLayoutChange.
     */
    private void init() {
        mLineWidth = CameraLogTag.dip2px(getContext(), 10.0F);
        mThumbnailPadding = CameraLogTag.dip2px(getContext(), 15.0F);
        addOnLayoutChangeListener(this);
    }

    /**
     * Scales the default 30-px gap by the new time over 3000 ms, e.g. 5000 ms gives 30 * 5000 /
     * 3000 = 50; extractVideo replaces this value from the track width whenever a video loads, so
     * the scaled figure only stands until then.
     */
    public void setMinClickTime(int minClickTime) {
        mMinClickTime = minClickTime;
        mMinTextWidth = (int) (mMinTextWidth * mMinClickTime * 1.0f / MIN_CLICK_TIME);
    }

    /**
     * Builds the children in z-order: thumbnail list at the bottom, then the darkened backdrop,
     * top and bottom border lines, both handles and finally the duration label on top.
     */
    private void initViews() {
        mViewWidth = getWidth();
        // With a 1080-px view, 30-px handles and 45-px padding this is 1080 - 30 - 30 - 90 = 930
        // px, so each thumbnail is 930 / 10 = 93 px wide and (int)(93 * 1.4) = 130 px tall.
        mRealThumbnailViewWidth = mViewWidth - mLineWidth - mLineWidth - mThumbnailPadding * 2;
        mThumbnailWidth = mRealThumbnailViewWidth / mMaxShownThumbnailCount;
        mThumbnailHeight = (int) (mThumbnailWidth * 1.4);
                /*创建列表*/
        mThumbnailView = new RecyclerView(getContext());
        mThumbnailView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The list reports only relative dx, so the absolute scroll offset is summed here;
                // getSelection adds it to the handle positions so the times follow the thumbnails
                // as they slide under the fixed handles.
                mThumbnailViewCurrentPositionX = mThumbnailViewCurrentPositionX + dx;

                showSelection(false);
            }
        });
        // The list spans the whole width; the first and last items carry the left and right inset
        // instead (see setHeaderPadding), so content can scroll under both handles.
        LayoutParams thumbnailLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, mThumbnailHeight);
        thumbnailLayoutParam.gravity = Gravity.CENTER_VERTICAL;

        //不设padding，由列表容器自行滑动
        thumbnailLayoutParam.leftMargin = 0;
        thumbnailLayoutParam.rightMargin = 0;

        addView(mThumbnailView, thumbnailLayoutParam);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mThumbnailView.setLayoutManager(linearLayoutManager);

                  /*创建已选择背景*/
        mHintBackgroundView = new TextView(getContext());
        mHintBackgroundView.setBackgroundColor(Color.parseColor("#B1000000"));
        LayoutParams hintBackgroundLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, mThumbnailHeight);
        hintBackgroundLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        // Backdrop, borders and handle images all start from mLineWidth + mThumbnailPadding, which
        // is where the first thumbnail begins at scroll 0.
        hintBackgroundLayoutParam.leftMargin = mLineWidth + mThumbnailPadding;
        hintBackgroundLayoutParam.rightMargin = mLineWidth + mThumbnailPadding;
        addView(mHintBackgroundView, hintBackgroundLayoutParam);

                  /*创建上下边框线*/
        mTopLineView = new View(getContext());
        mTopLineView.setBackgroundColor(Color.WHITE);
        // Border lines are 5 px tall and sit CLICK_VERTICAL_PADDING in from the top and bottom,
        // matching the vertical inset of the handle images.
        LayoutParams topLineLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, 5);
        topLineLayoutParam.topMargin = CLICK_VERTICAL_PADDING;
        topLineLayoutParam.leftMargin = mLineWidth + mThumbnailPadding;
        topLineLayoutParam.rightMargin = mLineWidth + mThumbnailPadding;
        topLineLayoutParam.gravity = Gravity.TOP;
        addView(mTopLineView, topLineLayoutParam);

        mBottomLineView = new View(getContext());
        mBottomLineView.setBackgroundColor(Color.WHITE);
        LayoutParams bottomLineLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, 5);
        bottomLineLayoutParam.leftMargin = mLineWidth + mThumbnailPadding;
        bottomLineLayoutParam.rightMargin = mLineWidth + mThumbnailPadding;
        bottomLineLayoutParam.bottomMargin = CLICK_VERTICAL_PADDING;
        bottomLineLayoutParam.gravity = Gravity.BOTTOM;
        addView(mBottomLineView, bottomLineLayoutParam);

                  /*创建左指示器*/
        mLeftLineLayout = new FrameLayout(getContext());
        // Both handle boxes share this view's onTouch, which tells them apart by identity.
        mLeftLineLayout.setOnTouchListener(this);

        mLeftLineImageView = new ImageView(getContext());
        mLeftLineImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mLeftLineImageView.setImageResource(b.a(R.drawable.video_clip_left));
        LayoutParams imageParams = new LayoutParams(mLineWidth, mThumbnailHeight);

        //因为触摸框之间有一段空隙，把图片放在框的padding处
        imageParams.leftMargin = 0;
        // The image sits at the left of its box with a 20-px touch margin to its right; the right
        // handle mirrors this with the margin on its left.
        imageParams.rightMargin = CLICK_HORIZONTAL_PADDING;
        imageParams.topMargin = CLICK_VERTICAL_PADDING;
        imageParams.bottomMargin = CLICK_VERTICAL_PADDING;
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        mLeftLineLayout.addView(mLeftLineImageView, imageParams);

        // The touch box is the image plus the horizontal margin wide and the thumbnail plus both
        // vertical margins tall; its leftMargin is the handle position that onTouch edits.
        LayoutParams leftGroupParams = new LayoutParams(mLineWidth + CLICK_HORIZONTAL_PADDING, mThumbnailHeight +
                CLICK_VERTICAL_PADDING + CLICK_VERTICAL_PADDING);
        leftGroupParams.leftMargin = mThumbnailPadding;
        leftGroupParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        addView(mLeftLineLayout, leftGroupParams);

                  /*创建右指示器*/
        mRightLineLayout = new FrameLayout(getContext());
        mRightLineLayout.setOnTouchListener(this);

        mRightLineImageView = new ImageView(getContext());
        mRightLineImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mRightLineImageView.setImageResource(b.a(R.drawable.video_clip_right));
        LayoutParams rightParams = new LayoutParams(mLineWidth, mThumbnailHeight);
        rightParams.leftMargin = CLICK_HORIZONTAL_PADDING;
        rightParams.rightMargin = 0;
        rightParams.topMargin = CLICK_VERTICAL_PADDING;
        rightParams.bottomMargin = CLICK_VERTICAL_PADDING;
        rightParams.gravity = Gravity.CENTER_VERTICAL;
        mRightLineLayout.addView(mRightLineImageView, rightParams);

        LayoutParams rightGroupParams = new LayoutParams(mLineWidth + CLICK_HORIZONTAL_PADDING, mThumbnailHeight + CLICK_VERTICAL_PADDING + CLICK_VERTICAL_PADDING);
        // Places the right image's right edge at mViewWidth - mThumbnailPadding: e.g. 1080 - 30 -
        // 45 - 20 = 985, so the image covers 1005 to 1035.
        rightGroupParams.leftMargin = mViewWidth - mLineWidth - mThumbnailPadding - CLICK_HORIZONTAL_PADDING;
        // With LEFT gravity and a fixed width this does not move the box; onTouch keeps leftMargin
        // + rightMargin constant and uses the rightMargin to place the borders and backdrop.
        rightGroupParams.rightMargin = mThumbnailPadding;
        rightGroupParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        addView(mRightLineLayout, rightGroupParams);

                  /*创建选择文字*/
        mHintView = new TextView(getContext());
        mHintView.setTextColor(Color.WHITE);
        mHintView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mHintView.setShadowLayer(CameraLogTag.dip2px(getContext(), 3.0F), 0, CameraLogTag.dip2px(getContext(), 2.0F), Color.parseColor("#5a000000"));
        mHintView.setTextSize(CameraLogTag.toTextSize(getContext(), 5.0F));
        mHintView.setGravity(Gravity.CENTER);
        mHintView.setSingleLine(true);

        LayoutParams hintParams = new LayoutParams(LayoutParams.MATCH_PARENT, mThumbnailHeight);
        hintParams.gravity = Gravity.CENTER_VERTICAL;
        hintParams.leftMargin = mThumbnailPadding;
        hintParams.rightMargin = mThumbnailPadding;
        addView(mHintView, hintParams);

        showSelection(true);
        // Picks up a video passed to setVideoInfo before layout, which returned early then because
        // the list did not exist yet.
        extractVideo();
    }

    /**
     * 抽取显示需要的缩略图
     */
    private void extractVideo() {
        // Needs both the list, built after the first layout, and a path; otherwise it does nothing
        // and leaves any old adapter in place.
        if (mThumbnailView == null || TextUtils.isEmpty(mVideoPath)) {
            return;
        }
        // The visible track represents the whole video when it is shorter than the maximum
        // selection, otherwise a window of mMaxSelectedDuration that is scrolled to reach the
        // rest.
        if (mVideoDuration < mMaxSelectedDuration) {
            mThumbnailInterval = mVideoDuration / mMaxShownThumbnailCount;

            // Pixel gap matching mMinClickTime on this scale: a 10000-ms video on a 930-px track
            // gives 930 * 3000 / 10000 = 279 px, and 10000 / 930 ≈ 10.75 ms per pixel.
            mMinTextWidth = (int) (mRealThumbnailViewWidth * mMinClickTime / mVideoDuration);
            mDurationPerPixel = mVideoDuration * 1.0 / mRealThumbnailViewWidth;
        } else {
            mThumbnailInterval = mMaxSelectedDuration / mMaxShownThumbnailCount;

            // For a 40000-ms video with the 15000-ms window: interval 1500 ms, gap 930 * 3000 /
            // 15000 = 186 px, about 16.13 ms per pixel.
            mMinTextWidth = (int) (mRealThumbnailViewWidth * mMinClickTime / mMaxSelectedDuration);
            mDurationPerPixel = mMaxSelectedDuration * 1.0 / mRealThumbnailViewWidth;
        }
        // Whole intervals in the video, e.g. 40000 / 1500 = 26 thumbnails.
        mThumbnailCount = (int) (mVideoDuration / mThumbnailInterval);

        // 剩余时长超过1秒时多显示一张缩略图
        if (mVideoDuration - mThumbnailCount * mThumbnailInterval > 1000) {
            // A 40100-ms video leaves 40100 - 26 * 1500 = 1100 ms over, so a 27th thumbnail is
            // added; a remainder of 1000 ms or less adds none.
            mThumbnailCount++;
        }

        // Shuts down the previous provider before a new one takes its place.
        if (mThumbNailViewAdapter != null) {
            mThumbNailViewAdapter.exit();
        }

        VideoThumbnailProvider videoThumbnailProvider = new VideoThumbnailProvider(mVideoPath,
                mThumbnailInterval, mThumbnailHeight);
        mThumbNailViewAdapter = new ThumbNailViewAdapter(videoThumbnailProvider, mThumbnailCount, mThumbnailWidth, mThumbnailHeight);
        // Inset for the first and last items equal to handle image plus outer padding, so at
        // scroll 0 pixel 0 of the strip sits at the inner edge of the left handle.
        mThumbNailViewAdapter.setHeaderPadding(mLineWidth + mThumbnailPadding);
        mThumbnailView.setAdapter(mThumbNailViewAdapter);
        // A new adapter starts at the beginning, so the summed scroll offset is cleared to match.
        mThumbnailViewCurrentPositionX = 0;
    }

    /**
     * 目前不做任何处理
     */
    public void setLeftPadding(int padding) {
    }

    /**
     * 目前不做任何处理
     */
    public void setRightPadding(int padding) {
    }

    /**
     * 重置视图
     */
    public void resetView() {
        // Does nothing before the first layout has created the children; otherwise it puts
        // backdrop, borders and both handles back at their starting positions, without recomputing
        // the label or notifying the listener.
        if (mHintBackgroundView == null
                || mHintView == null
                || mTopLineView == null
                || mBottomLineView == null
                || mLeftLineLayout == null
                || mRightLineLayout == null) {
            return;
        }

        LayoutParams thumbnailLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, mThumbnailHeight);
        thumbnailLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        thumbnailLayoutParam.leftMargin = mLineWidth + mThumbnailPadding;
        thumbnailLayoutParam.rightMargin = mLineWidth + mThumbnailPadding;
        mHintBackgroundView.setLayoutParams(thumbnailLayoutParam);

        // The label loses its side margins here, so it spans the full width until a drag sets them
        // again.
        LayoutParams hintParams = new LayoutParams(LayoutParams.MATCH_PARENT, mThumbnailHeight);
        hintParams.gravity = Gravity.CENTER_VERTICAL;
        mHintView.setLayoutParams(hintParams);

        LayoutParams topLineLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, 5);
        topLineLayoutParam.topMargin = CLICK_VERTICAL_PADDING;
        topLineLayoutParam.leftMargin = mLineWidth + mThumbnailPadding;
        topLineLayoutParam.rightMargin = mLineWidth + mThumbnailPadding;
        topLineLayoutParam.gravity = Gravity.TOP;
        mTopLineView.setLayoutParams(topLineLayoutParam);

        LayoutParams bottomLineLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, 5);
        bottomLineLayoutParam.leftMargin = mLineWidth + mThumbnailPadding;
        bottomLineLayoutParam.rightMargin = mLineWidth + mThumbnailPadding;
        bottomLineLayoutParam.bottomMargin = CLICK_VERTICAL_PADDING;
        bottomLineLayoutParam.gravity = Gravity.BOTTOM;
        mBottomLineView.setLayoutParams(bottomLineLayoutParam);

        LayoutParams leftGroupParams = new LayoutParams(mLineWidth + mThumbnailPadding + CLICK_HORIZONTAL_PADDING, mThumbnailHeight + CLICK_VERTICAL_PADDING + CLICK_VERTICAL_PADDING);
        leftGroupParams.leftMargin = mThumbnailPadding;
        leftGroupParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mLeftLineLayout.setLayoutParams(leftGroupParams);

        LayoutParams rightGroupParams = new LayoutParams(mLineWidth + mThumbnailPadding + CLICK_HORIZONTAL_PADDING, mThumbnailHeight + CLICK_VERTICAL_PADDING + CLICK_VERTICAL_PADDING);
        rightGroupParams.leftMargin = mViewWidth - mLineWidth - mThumbnailPadding - CLICK_HORIZONTAL_PADDING;
        rightGroupParams.rightMargin = mThumbnailPadding;
        rightGroupParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mRightLineLayout.setLayoutParams(rightGroupParams);

        mHintBackgroundView.requestLayout();
        mHintView.requestLayout();
        mTopLineView.requestLayout();
        mBottomLineView.requestLayout();
        mLeftLineLayout.requestLayout();
        mRightLineLayout.requestLayout();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        // Only the two handle boxes are handled; returning true for them keeps the rest of the
        // gesture coming to this listener.
        if (mLeftLineLayout != v && mRightLineLayout != v) {
            return false;
        }

        if (MotionEvent.ACTION_DOWN == action) {
            setSelectMode(mLeftLineLayout == v ? MODE_SELECT_LEFT : MODE_SELECT_RIGHT);
            // Raw screen X is used because the handle box itself moves during the drag, which
            // would shift view-relative coordinates.
            mCurrentSelectPositionX = (int) event.getRawX();
        } else if (MotionEvent.ACTION_MOVE == action) {
            // Each MOVE applies only the change since the previous event, which is why the
            // reference X is updated at the end of every MOVE.
            int offsetPositonX = (int) event.getRawX() - mCurrentSelectPositionX;
            if (Math.abs(offsetPositonX) >= 1) {
                if (mSelectMode == MODE_SELECT_LEFT) {
                    //修改左指示器位置
                    int desiredPositionX = ((FrameLayout.LayoutParams) mLeftLineLayout.getLayoutParams()).leftMargin + offsetPositonX;

                    int rightLineLeftMargin = ((FrameLayout.LayoutParams) mRightLineLayout.getLayoutParams()).leftMargin;

                    // Keeps at least mMinTextWidth pixels between the left image's right edge and
                    // the right image's left edge (its box margin plus 20); e.g. right box at 985,
                    // gap 279 and image 30 give a maximum left margin of 985 + 20 - 30 - 279 =
                    // 696.
                    if (desiredPositionX + mLineWidth + mMinTextWidth > rightLineLeftMargin + CLICK_HORIZONTAL_PADDING) {
                        desiredPositionX = rightLineLeftMargin + CLICK_HORIZONTAL_PADDING - mLineWidth - mMinTextWidth;
                    }
                    // Applied after the gap check, so the outer limit wins if both are hit.
                    if (desiredPositionX < mThumbnailPadding) {
                        desiredPositionX = mThumbnailPadding;
                    }

                    FrameLayout.LayoutParams leftLayoutParams = (FrameLayout.LayoutParams) mLeftLineLayout.getLayoutParams();
                    leftLayoutParams.leftMargin = desiredPositionX;
                    mLeftLineLayout.setLayoutParams(leftLayoutParams);

                    //修改topLineView和bottomLineView
                    FrameLayout.LayoutParams topLineLayoutParam = (FrameLayout.LayoutParams) mTopLineView.getLayoutParams();
                    // Borders and backdrop start at the left image's right edge, while the label
                    // starts at the box itself.
                    topLineLayoutParam.leftMargin = desiredPositionX + mLineWidth;
                    mTopLineView.setLayoutParams(topLineLayoutParam);

                    FrameLayout.LayoutParams bottomLineLayoutParam = (FrameLayout.LayoutParams) mBottomLineView.getLayoutParams();
                    bottomLineLayoutParam.leftMargin = desiredPositionX + mLineWidth;
                    mBottomLineView.setLayoutParams(bottomLineLayoutParam);

                    //修改提示框背景
                    FrameLayout.LayoutParams hintLayoutParam = (FrameLayout.LayoutParams) mHintBackgroundView.getLayoutParams();
                    hintLayoutParam.leftMargin = mLineWidth + desiredPositionX;
                    mHintBackgroundView.setLayoutParams(hintLayoutParam);

                    FrameLayout.LayoutParams hintTextParams = (FrameLayout.LayoutParams) mHintView.getLayoutParams();
                    hintTextParams.leftMargin = desiredPositionX;
                    mHintView.setLayoutParams(hintTextParams);

                    showSelection(false);
                } else {
                    Logger.debug(TAG, "move right line offsetPositonX=" + offsetPositonX);
                    //修改右指示器位置
                    int currentLeftMargin = ((FrameLayout.LayoutParams) mRightLineLayout.getLayoutParams()).leftMargin;
                    int rightLineRightMargin = ((FrameLayout.LayoutParams) mRightLineLayout.getLayoutParams()).rightMargin;

                    float newLeftMargin = currentLeftMargin + offsetPositonX;

                    int leftLineLeftMargin = ((FrameLayout.LayoutParams) mLeftLineLayout.getLayoutParams()).leftMargin;
                    // Mirrors the left-side gap rule: the lowest allowed box margin is left margin
                    // + image width + gap - 20, e.g. 45 + 30 + 279 - 20 = 334 with the left handle
                    // at rest.
                    if (leftLineLeftMargin + mLineWidth + mMinTextWidth > newLeftMargin + CLICK_HORIZONTAL_PADDING) {
                        newLeftMargin = leftLineLeftMargin + mLineWidth + mMinTextWidth - CLICK_HORIZONTAL_PADDING;
                        Logger.warn(TAG, "check 1 newLeftPadding=" + newLeftMargin);
                    }
                    // The outer limit equals the starting position from initViews, so the right
                    // handle can never move past where it began.
                    if (newLeftMargin > mViewWidth - mLineWidth - mThumbnailPadding - CLICK_HORIZONTAL_PADDING) {
                        newLeftMargin = mViewWidth - mLineWidth - mThumbnailPadding - CLICK_HORIZONTAL_PADDING;
                        Logger.warn(TAG, "check 2 newLeftPadding=" + newLeftMargin);
                    }
                    // Keeps leftMargin + rightMargin constant: starting from 985 and 45, a move to
                    // 900 gives 985 + 45 - 900 = 130.
                    float newRightMargin = currentLeftMargin + rightLineRightMargin - newLeftMargin;
                    Logger.debug(TAG, "move right newLeftPadding=" + newLeftMargin);

                    //修改右指示器
                    FrameLayout.LayoutParams rightLayoutParams = (FrameLayout.LayoutParams) mRightLineLayout.getLayoutParams();
                    rightLayoutParams.leftMargin = (int) newLeftMargin;
                    rightLayoutParams.rightMargin = (int) newRightMargin;
                    mRightLineLayout.setLayoutParams(rightLayoutParams);

                    //修改topLineView和bottomLineView
                    FrameLayout.LayoutParams topLineLayoutParam = (FrameLayout.LayoutParams) mTopLineView.getLayoutParams();
                    // Adding the image width puts the border end at the right image's left edge:
                    // 130 + 30 = 160 from the right of a 1080-px view is x = 920, which equals 900
                    // + 20.
                    topLineLayoutParam.rightMargin = (int) (newRightMargin + mLineWidth);
                    mTopLineView.setLayoutParams(topLineLayoutParam);

                    FrameLayout.LayoutParams bottomLineLayoutParam = (FrameLayout.LayoutParams) mBottomLineView.getLayoutParams();
                    bottomLineLayoutParam.rightMargin = (int) (newRightMargin + mLineWidth);
                    mBottomLineView.setLayoutParams(bottomLineLayoutParam);

                    //修改提示框背景
                    FrameLayout.LayoutParams hintLayoutParam = (FrameLayout.LayoutParams) mHintBackgroundView.getLayoutParams();
                    hintLayoutParam.rightMargin = (int) (newRightMargin + mLineWidth);
                    mHintBackgroundView.setLayoutParams(hintLayoutParam);

                    FrameLayout.LayoutParams hintTextParams = (FrameLayout.LayoutParams) mHintView.getLayoutParams();
                    hintTextParams.rightMargin = (int) newRightMargin;
                    mHintView.setLayoutParams(hintTextParams);

                    showSelection(false);
                }
            }
            mCurrentSelectPositionX = (int) event.getRawX();
        } else if (MotionEvent.ACTION_UP == action) {
            // Release resets the mode, refreshes the label with the final range and fires the
            // one-off selected callback.
            setSelectMode(MODE_IDLE);
            mCurrentSelectPositionX = 0;
            showSelection(true);
            if (mVideoSelectionChangedListener != null) {
                mVideoSelectionChangedListener.onVideoSelectionSelected();
            }
        }
        return true;
    }

    private void setSelectMode(int selectMode) {
        mSelectMode = selectMode;
    }

    /**
     * 得到当前选择的起点和终点时间
     */
    private long[] getSelection() {
        // Reads the handle positions straight from their layout params, so it relies on the
        // children built in initViews.
        int leftHandlerPadding = ((FrameLayout.LayoutParams) mLeftLineLayout.getLayoutParams()).leftMargin;
        int rightHandlerPadding = ((LayoutParams) mRightLineLayout.getLayoutParams()).leftMargin;

        //屏幕上显示的都要减去两边的padding，再加上屏幕移动的距离
        int startPixelPersition = leftHandlerPadding - mThumbnailPadding + mThumbnailViewCurrentPositionX;
        // Both positions are strip pixels counted from the first thumbnail's left edge: at rest
        // the start is 45 - 45 = 0 and the end is 985 + 20 - 30 - 45 = 930, the full track width,
        // with the scroll offset added to both.
        int endPixelPersition = rightHandlerPadding + CLICK_HORIZONTAL_PADDING - mLineWidth - mThumbnailPadding + mThumbnailViewCurrentPositionX;

        // Truncating multiply: at 10.75 ms per pixel, pixel 930 maps to the whole 10000-ms video;
        // after a 200-px scroll in the 40000-ms example the default range is about 3225 to 18225
        // ms.
        long startTime = (long) (mDurationPerPixel * startPixelPersition);
        long endTime = (long) (mDurationPerPixel * endPixelPersition);

        return new long[]{startTime, endTime};
    }

    /**
     * 显示选择结果
     */
    private void showSelection(boolean showResult) {
        long[] selection = getSelection();
        float seconds = (selection[1] - selection[0]) * 1.0f / 1000;
        // Up to one second shows a whole number, longer ranges one decimal; Locale.US fixes the
        // decimal point as '.' so Float.parseFloat below can read it back.
        DecimalFormat decimalFormat = seconds <= 1 ? new DecimalFormat("##0", new DecimalFormatSymbols(Locale.US)) : new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));
        String result = decimalFormat.format(seconds);

        // mMinClickTime / 1000 is integer division (3 for the default), and this drops the
        // trailing '.0' when the range equals that minimum, so the label shows 3s rather than
        // 3.0s.
        if (Float.parseFloat(result) == mMinClickTime / 1000) {
            result = String.valueOf(mMinClickTime / 1000);
        }
        mHintView.setText(result + "s");
        // If scrolling pushed the end past the video, the end is clamped to the video length and
        // the start shifted back by the shown length so the reported span keeps its size; the
        // label was already set from the unclamped pair.
        if (selection[1] > mVideoDuration) {
            selection[1] = mVideoDuration;
            selection[0] = mVideoDuration - (long) (seconds * 1000);
        }

        if (mVideoSelectionChangedListener != null) {
            mVideoSelectionChangedListener.onVideoSelectionChanged(selection[0], selection[1]);
        }
    }

    /**
     * Stops the provider and any queued handler messages once the view leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mThumbNailViewAdapter != null) {
            mThumbNailViewAdapter.exit();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing itself first means initViews runs once, on the first layout, when getWidth() is
        // known; later size changes do not rebuild the children.
        removeOnLayoutChangeListener(this);
        initViews();
    }

    /**
     * 适配器，显示缩略图
     */
    public static class ThumbNailViewAdapter extends RecyclerView.Adapter<ViewHolder> implements VideoThumbnailProvider
            .OnFetchThumbnailCompleteListener {
        /**
         * Supplies bitmaps by index and calls back when one finishes; the constructor registers
         * this adapter as that callback.
         */
        private VideoThumbnailProvider mVideoThumbnailProvider;
        private int mThumbnailCount;
        private int mPhotoWidth;
        private int mPhotoHeight;
        /**
         * Extra outer margin given to the first and last item only.
         */
        private int mHeaderPadding;

        public ThumbNailViewAdapter(VideoThumbnailProvider videoThumbnailProvider, int count, int photoWidth, int photoHeight) {
            mVideoThumbnailProvider = videoThumbnailProvider;
            mVideoThumbnailProvider.setFetchThumbnailCompleteListener(this);
            mThumbnailCount = count;
            mPhotoWidth = photoWidth;
            mPhotoHeight = photoHeight;
        }

        public void setHeaderPadding(int headerPadding) {
            mHeaderPadding = headerPadding;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every item gets the fixed thumbnail size worked out in initViews.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(mPhotoWidth, mPhotoHeight));
            ViewHolder viewHolder = new ViewHolder(imageView);
            viewHolder.thumbNailView = imageView;
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A missing bitmap clears the image, so a recycled holder never shows a thumbnail from
            // another position; the real bitmap appears on the rebind that
            // onFetchThumbnailComplete triggers.
            Bitmap bitmap = mVideoThumbnailProvider.getThumbnailByIndex(position);
            if (bitmap != null) {
                holder.thumbNailView.setImageBitmap(bitmap);
            } else {
                holder.thumbNailView.setImageBitmap(null);
            }
            // Margins are set on every bind, including zero for middle items, because holders are
            // reused across positions; with a single item only the left inset applies.
            if (position == 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout
                        .LayoutParams(holder.thumbNailView.getLayoutParams());
                params.setMargins(mHeaderPadding, 0, 0, 0);
                holder.thumbNailView.setLayoutParams(params);
            } else if (position == mThumbnailCount - 1) {
                RelativeLayout.LayoutParams params = new RelativeLayout
                        .LayoutParams(holder.thumbNailView.getLayoutParams());
                params.setMargins(0, 0, mHeaderPadding, 0);
                holder.thumbNailView.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout
                        .LayoutParams(holder.thumbNailView.getLayoutParams());
                params.setMargins(0, 0, 0, 0);
                holder.thumbNailView.setLayoutParams(params);
            }
        }

        @Override
        public int getItemCount() {
            return mThumbnailCount;
        }

        @Override
        public void onFetchThumbnailComplete(int index, Bitmap bitmap) {
            Logger.debug(TAG, "onFetchThumbnailComplete index=" + index);
            // Runs onBindViewHolder again for that index so the newly fetched bitmap is shown.
            notifyItemChanged(index);
        }

        /**
         * Called before the adapter is replaced in extractVideo and when the view is detached.
         */
        public void exit() {
            mVideoThumbnailProvider.exit();
        }
    }

    /**
     * Holds the single ImageView item; onCreateViewHolder fills thumbNailView right after
     * construction.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbNailView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
