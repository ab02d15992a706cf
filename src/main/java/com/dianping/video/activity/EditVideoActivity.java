/*
 * Lets the user pick a time window of a local video before it is clipped and passed on. onCreate
 * reads the path from the intent and measures the video, then starts a background thread that
 * extracts one thumbnail per thumbTimeInterval milliseconds. It builds a looping preview, a
 * thumbnail strip that drags sideways, and a fixed selection frame whose left and right handles
 * can be dragged. Positions are kept in pixels along the strip and turned into time with one
 * shared ratio: thumbTimeInterval milliseconds per thumbNailItemWidth pixels. Tapping the title
 * bar's right button clips the chosen range to a private temp file, then either returns it as a
 * draft or opens the next page.
 */
package com.dianping.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkVideoView;
import com.dianping.videoview.widget.scale.VideoScaleType;
import com.dianping.util.CameraLogTag;
import com.dianping.util.TextUtils;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.util.VideoChooser;
import com.dianping.video.util.VideoClipper;
import com.dianping.widget.AdvertBannerView;

import java.io.File;
import java.io.IOException;

/**
 * 视频编辑界面
 */
public class EditVideoActivity extends NovaActivity implements View.OnTouchListener {
    /**
     * Number of thumbnails that fit inside the selection frame; a video at or above the maximum
     * duration gets thumbnails spaced so ten of them span exactly that maximum.
     */
    private static final int FIXEDFRAMETHUMB = 10;
    private DPNetworkVideoView mVideoPreview;
    private RecyclerView videoThumbNailView;
    private View videoSelectLeftView;
    private View videoSelectRightView;
    private View videoSelectTopLine;
    private View videoSelectBottomLine;
    /**
     * Pixel width of one thumbnail, from dpToPx(32); together with thumbTimeInterval it gives the
     * pixel-to-time ratio used throughout.
     */
    private int thumbNailItemWidth;
    private ThumbNailAdapter mThumbNailViewAdapter;
    /**
     * Filled by the extraction thread; slots stay null until their frame arrives, and the adapter
     * shows whatever is present.
     */
    private Bitmap[] mThumbNailDatas;
    private float mDownPosX;
    private float mDownPrePosX;
    /**
     * Upper bound for the strip's left margin and also the left margin of the selection frame, so
     * at the bound the strip's first thumbnail lines up with the frame.
     */
    private int thumbViewMaxLeftMargin;
    /**
     * Starts as the strip's initial margin and is overwritten with the strip margin after each
     * drag step, so jumpToUploadVideoActivity saves the latest one.
     */
    private int thumbViewInitLeftMargin;
    /**
     * Selection frame width, ten thumbnails wide; for example a 96 px thumbnail gives a 960 px
     * frame.
     */
    private int timeClipFrameWidth;
    /**
     * Negative lower bound for the strip's left margin, set in initThumbNailData so the strip's
     * right end can go no further left than the frame's right edge.
     */
    private int thumbMinLeftMargin;
    private boolean isLeftSelectViewDown;
    private boolean isRightSelectViewDown;
    /**
     * Raw screen X of the last handle event; handle moves use raw coordinates because the handles
     * themselves move under the finger.
     */
    private float mSelectDownPosX;
    private float mSelectDownPrePosX;
    /**
     * Handle margins captured at ACTION_DOWN; the move clamps use the opposite handle's value and
     * ACTION_UP diffs against the same handle's value.
     */
    private int mLeftSelectViewMargin;
    private int mRightSelectViewMargin;
    /**
     * Milliseconds of video represented by one thumbnail.
     */
    private int thumbTimeInterval;
    private String editVideoPath;
    /**
     * Length of the selected range in seconds; starts at the maximum duration and is shortened to
     * the video length for shorter videos.
     */
    private double clipVideoDuration;
    /**
     * Start of the selection as a pixel offset along the strip; multiplying by thumbTimeInterval /
     * thumbNailItemWidth yields milliseconds.
     */
    private double currentVideoStartPos = 0;
    /**
     * Largest strip offset the start may take beyond the left handle's margin: the strip width in
     * pixels minus the ten thumbnails the frame shows.
     */
    private double maxVideoStartPlayPos;
    private boolean isFromAddVideoPage;

    private static final String TAG = "EditVideoActivity";
    private UploadVideoData video = new UploadVideoData();
    /**
     * Created on the thread that constructs the activity, so messages from the extraction thread
     * are handled there; msg.what carries the index of the thumbnail just stored, and only that
     * item is rebound.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mThumbNailViewAdapter.notifyItemChanged(msg.what);
        }
    };

    static {
        com.meituan.android.paladin.PaladinResources.register("fd0a8094b5b0671dd7108ad4c698ee49");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meituan.android.paladin.PaladinResources.getLayout(R.layout.activity_edit_video_layout));
        // processParams must run first because it sets thumbTimeInterval and clipVideoDuration,
        // which initViews uses for the first preview range.
        processParams(savedInstanceState);
        initViews();
    }

    /**
     * Reads the intent and derives all layout sizes, ending with initThumbNailData, which needs
     * timeClipFrameWidth and thumbViewMaxLeftMargin already set.
     */
    private void processParams(Bundle savedInstanceState) {
        isFromAddVideoPage = getIntent().getBooleanExtra("isaddvideopage", false);
        String videoPath = getIntent().getStringExtra("videoPath");
        // Without a path there is nothing to edit, so the activity finishes and returns before any
        // measurement.
        if (TextUtils.isEmpty((CharSequence) videoPath)) {
            finish();
            return;
        }
        // Both path fields start as the source file; jumpToUploadVideoActivity later replaces
        // videoPath with the clip while originVideoPath keeps the source.
        video.videoPath = videoPath;
        video.originVideoPath = videoPath;
        editVideoPath = videoPath;


        thumbViewInitLeftMargin = CameraLogTag.dpToPx(this, 25.0F);
        // Seconds; initThumbNailData compares against this exact value to decide whether to
        // replace it with a shorter video's length.
        clipVideoDuration = VideoChooser.maxDuration;
        currentVideoStartPos = 0;
        thumbNailItemWidth = CameraLogTag.dpToPx(this, 32.0F);
        thumbViewMaxLeftMargin = CameraLogTag.dpToPx(this, 25.0F);
        timeClipFrameWidth = thumbNailItemWidth * FIXEDFRAMETHUMB;
        initThumbNailData();
    }

    /**
     * Wires the preview, strip, selection frame and title bar; the activity itself is the touch
     * listener for the strip and both handles, and onTouch tells them apart by view id.
     */
    private void initViews() {
        mVideoPreview = (DPNetworkVideoView) findViewById(R.id.ugc_video_preview);
        mVideoPreview.setVideoScaleType(VideoScaleType.FIT_CENTER);
        // Pixel offset to milliseconds; with the initial offset 0 the loop runs from 0 to
        // clipVideoDuration*1000 ms, e.g. 0 to 8000 for an 8 s video.
        double startPos = (currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth);
        double endPos = ((currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth) + clipVideoDuration * 1000.0);
        mVideoPreview.setABRepeating((int) startPos, (int) endPos);
        mVideoPreview.setMute(false);
        mVideoPreview.setVideo(editVideoPath, null);
        videoThumbNailView = (RecyclerView) findViewById(R.id.ugc_video_thumbnail_view);
        FrameLayout.LayoutParams videoThumbNailViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                CameraLogTag.dpToPx(this, 45.0F));
        // Starting margin matches the frame's left margin so the first thumbnail sits at the
        // frame's left edge.
        videoThumbNailViewLayoutParams.leftMargin = thumbViewInitLeftMargin;
        videoThumbNailView.setLayoutParams(videoThumbNailViewLayoutParams);
        //水平排列
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoThumbNailView.setLayoutManager(layoutManager);
        mThumbNailViewAdapter = new ThumbNailAdapter();
        videoThumbNailView.setAdapter(mThumbNailViewAdapter);
        videoThumbNailView.setOnTouchListener(this);


        FrameLayout videoRangeSelectLayout = (FrameLayout) findViewById(R.id.ugc_edit_video_range_select_layout);
        // The frame is exactly ten thumbnails wide and sits at thumbViewMaxLeftMargin, the same
        // place the strip starts.
        FrameLayout.LayoutParams clipLayoutParams = new FrameLayout.LayoutParams(timeClipFrameWidth,
                FrameLayout.LayoutParams.MATCH_PARENT);
        clipLayoutParams.leftMargin = thumbViewMaxLeftMargin;
        videoRangeSelectLayout.setLayoutParams(clipLayoutParams);

        videoSelectLeftView = findViewById(R.id.ugc_edit_video_select_left_range);
        FrameLayout.LayoutParams selectLeftLayoutParams = (FrameLayout.LayoutParams) videoSelectLeftView.getLayoutParams();
        // Handle margins are copied from the draft object; the top and bottom lines share the
        // handles' margins so the highlighted box stays aligned.
        selectLeftLayoutParams.leftMargin = video.videoSelectFrameLeftMargin;
        videoSelectLeftView.setOnTouchListener(this);
        videoSelectRightView = findViewById(R.id.ugc_edit_video_select_right_range);
        FrameLayout.LayoutParams selectRightLayoutParams = (FrameLayout.LayoutParams) videoSelectRightView.getLayoutParams();
        selectRightLayoutParams.rightMargin = video.videoSelectFrameRightMargin;
        videoSelectRightView.setOnTouchListener(this);
        videoSelectTopLine = findViewById(R.id.ugc_edit_video_select_top_line);
        FrameLayout.LayoutParams topLineLayoutParams = (FrameLayout.LayoutParams) videoSelectTopLine.getLayoutParams();
        topLineLayoutParams.leftMargin = selectLeftLayoutParams.leftMargin;
        topLineLayoutParams.rightMargin = selectRightLayoutParams.rightMargin;
        videoSelectBottomLine = findViewById(R.id.ugc_edit_video_select_bottom_line);
        FrameLayout.LayoutParams bottomLineLayoutParams = (FrameLayout.LayoutParams) videoSelectBottomLine.getLayoutParams();
        bottomLineLayoutParams.leftMargin = selectLeftLayoutParams.leftMargin;
        bottomLineLayoutParams.rightMargin = selectRightLayoutParams.rightMargin;
        View nextLayout = this.getLayoutInflater().inflate(com.meituan.android.paladin.PaladinResources.getLayout(R.layout.ugc_addreview_button_layout), null);
        ((TextView) nextLayout.findViewById(R.id.btn_submit)).setText("完成");
        // The right button clips the selected range; the progress dialog is dismissed in
        // jumpToUploadVideoActivity.
        super.getTitleBar().addRightViewItem(nextLayout, "next", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgressDialog("正在编辑视频");
                // getDir gives a private directory in the app's data; a unique temp file name
                // keeps an earlier clip from being overwritten.
                File dir = EditVideoActivity.this.getDir("editvideo",Context.MODE_PRIVATE);
                //temp file
                try {
                    File file = File.createTempFile("clip_video_",".mp4",dir);
                    // VideoClipper.clip gets start and end in seconds: pixel start times
                    // thumbTimeInterval / thumbNailItemWidth gives ms, divided by 1000 gives s;
                    // e.g. offset 192 px with 96 px thumbnails at 1500 ms is 3.0 s, ending at 3.0
                    // plus clipVideoDuration.
                    boolean res = VideoClipper.clip(editVideoPath,thumbTimeInterval * currentVideoStartPos / (thumbNailItemWidth * 1000),clipVideoDuration + thumbTimeInterval * currentVideoStartPos / (thumbNailItemWidth * 1000),file);
                    if(res){
                        jumpToUploadVideoActivity(file);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        TextView leftView = new TextView(this);
        leftView.setText(R.string.cancel);
        leftView.setGravity(Gravity.CENTER);
        leftView.setPadding((int) getResources().getDimension(R.dimen.title_bar_button_margin), 0, 0, 0);
        leftView.setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditVideoActivity.this.onBackPressed();
            }
        });
        super.getTitleBar().setCustomLeftView(leftView);
    }

    /**
     * Measures the video, fixes the time scale for the thumbnails and the drag limits, then starts
     * frame extraction; it sets thumbTimeInterval, clipVideoDuration, maxVideoStartPlayPos,
     * thumbMinLeftMargin and the bitmap array used by later steps.
     */
    public void initThumbNailData() {
        final AdvertBannerView tipBannerView = (AdvertBannerView) findViewById(R.id.ugc_edit_video_tip_banner);
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(new File(editVideoPath).getAbsolutePath());
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Metadata duration is in milliseconds; Integer.parseInt throws if the value is missing or
        // not a number.
        int videoDuration = Integer.parseInt(duration);
        if (videoDuration >= VideoChooser.maxDuration * 1000) {//视频大于最大时长
            // Long videos: ten thumbnails cover exactly the maximum, e.g. a 15 s maximum gives
            // 1500 ms per thumbnail, and a banner shows the limit.
            thumbTimeInterval = VideoChooser.maxDuration * 1000 / 10;
            RelativeLayout.LayoutParams tipLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            tipLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tipBannerView.setText("可上传" + VideoChooser.maxDuration + "秒内的视频", tipLayoutParams);
            tipBannerView.enableRemoveStyle(true);
            tipBannerView.setVisibility(View.VISIBLE);
        } else {//视频小于最大时长
            tipBannerView.setVisibility(View.GONE);
            // Short videos select the whole clip and spread ten thumbnails over it, e.g. 8000 ms
            // gives 8.0 s selected and 800 ms per thumbnail.
            if(clipVideoDuration == VideoChooser.maxDuration){
                clipVideoDuration = videoDuration * 1.0 / 1000;
            }
            thumbTimeInterval = videoDuration / FIXEDFRAMETHUMB;
        }
        // videoDuration / thumbTimeInterval is int division, so the count is truncated before 0.5
        // is added and cast back; for 31000 ms at 1500 ms this is 20 thumbnails, and the start may
        // move (20 − 10) * width px.
        maxVideoStartPlayPos = ((int) (videoDuration / thumbTimeInterval +0.5) - 10) * thumbNailItemWidth * 1.0;
        // One slot per thumbnail, the same count used for both drag limits.
        mThumbNailDatas = new Bitmap[(int) (videoDuration / thumbTimeInterval + 0.5)];
        // Strip width minus the frame's right edge, negated: with 20 thumbnails of width W and
        // frame margin M this is M − 10W, the margin at which the strip's right end meets the
        // frame's right edge.
        thumbMinLeftMargin = ((int) (videoDuration / thumbTimeInterval +0.5) * thumbNailItemWidth - thumbViewMaxLeftMargin - timeClipFrameWidth) * -1;
        // Extraction runs off the main thread because getFrameAtTime decodes video frames; each
        // bitmap is written to its slot before the message that asks the adapter to show it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //后台线程抽帧
                for (int i = 0; i < mThumbNailDatas.length; i++) {
                    // getFrameAtTime takes microseconds, hence the extra factor of 1000;
                    // OPTION_CLOSEST_SYNC takes the nearest sync frame rather than an exact one.
                    Bitmap orignalBitmap = retriever.getFrameAtTime(i * thumbTimeInterval * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    Bitmap scaleBitmap = scaleBitmap(orignalBitmap);
                    mThumbNailDatas[i] = scaleBitmap;
                    handler.sendEmptyMessage(i);
                }
            }
        }).start();
    }

    /**
     * Scales a frame to the thumbnail width keeping its aspect ratio; a null input gives null,
     * leaving that slot empty.
     */
    private Bitmap scaleBitmap(Bitmap orignalBitmap) {
        if (orignalBitmap == null) {
            return null;
        }
        int width = orignalBitmap.getWidth();
        int heigth = orignalBitmap.getHeight();
        // Same factor on both axes, e.g. a 720×1280 frame with 96 px thumbnails scales by 0.1333
        // to 96×170.
        float scaleWidth = thumbNailItemWidth / (float) width;
        float scaleHeight = scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap afterChange = Bitmap.createBitmap(orignalBitmap, 0, 0, width, heigth, matrix, true);
        return afterChange;
    }

    /**
     * One listener serves the strip and both handles. DOWN records start positions and which
     * handle was pressed, MOVE updates margins live, and UP turns the final pixel change into a
     * new preview range and selection time. Only MOVE returns true; DOWN and UP return false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mDownPosX = motionEvent.getX();
            mDownPrePosX = mDownPosX;
            mSelectDownPosX = motionEvent.getRawX();
            mSelectDownPrePosX = mSelectDownPosX;
            // Snapshot of both handle margins at the press; the clamps during MOVE use these, not
            // live values, for the opposite handle.
            mLeftSelectViewMargin = ((FrameLayout.LayoutParams) videoSelectLeftView.getLayoutParams()).leftMargin;
            mRightSelectViewMargin = ((FrameLayout.LayoutParams) videoSelectRightView.getLayoutParams()).rightMargin;
            Log.d("selectframe", "selectdownpos " + mSelectDownPosX);
            if (view.getId() == R.id.ugc_edit_video_select_left_range) {
                isLeftSelectViewDown = true;
            } else if (view.getId() == R.id.ugc_edit_video_select_right_range) {
                isRightSelectViewDown = true;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            int leftSelectMarginLeft = ((FrameLayout.LayoutParams) videoSelectLeftView.getLayoutParams()).leftMargin;
            int rightSelectMarginRight = ((FrameLayout.LayoutParams) videoSelectRightView.getLayoutParams()).rightMargin;
            if (isLeftSelectViewDown) {//left select up
                isLeftSelectViewDown = false;

                // Pixels the left handle moved since DOWN; positive means the start moved right,
                // shrinking the range.
                float moveDis = leftSelectMarginLeft - mLeftSelectViewMargin;
                double newStartPos = moveDis + currentVideoStartPos;
                double startPos = (thumbTimeInterval * newStartPos / thumbNailItemWidth);
                // End is computed from the old start and old duration, so dragging the left handle
                // keeps the range end fixed.
                double endPos = ((currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth) + clipVideoDuration * 1000.0);
                mVideoPreview.setABRepeating((int) startPos, (int) endPos);
                currentVideoStartPos = newStartPos;
                // Pixels to seconds: e.g. 64 px at 1500 ms per 96 px thumbnail is 1000 ms, so the
                // duration drops by 1.0 s.
                clipVideoDuration -= thumbTimeInterval * moveDis / (thumbNailItemWidth * 1000);
                Log.d("clipvideoduration", "" + clipVideoDuration);
            } else if (isRightSelectViewDown) {//right select up
                isRightSelectViewDown = false;
                // Right margin grows as the handle moves left, so a positive change shortens the
                // range; the start is unchanged.
                float moveDis = rightSelectMarginRight - mRightSelectViewMargin;
                Log.d("clipvideoduration move", "" + moveDis);
                clipVideoDuration -= thumbTimeInterval * moveDis / (thumbNailItemWidth * 1000);
                Log.d("clipvideoduration", clipVideoDuration + "  move time " + thumbTimeInterval * moveDis / (thumbNailItemWidth * 1000));
                double startPos = (currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth);
                double endPos = ((currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth) + clipVideoDuration * 1000.0);
                mVideoPreview.setABRepeating((int) startPos, (int) endPos);
            } else {

                // No handle was pressed, so this is the end of a strip drag, measured from the
                // DOWN position.
                float deltaMoveDistence = motionEvent.getX() - mDownPosX;
                //认定为拖动时间选取框
                if (Math.abs(deltaMoveDistence) > CameraLogTag.dpToPx(this, 5.0F)) {
                    // Dragging the strip left (negative delta) moves the start later in the video;
                    // the result is clamped between the left handle's margin and
                    // maxVideoStartPlayPos beyond it.
                    int newVideoStartPos = (int) (currentVideoStartPos - deltaMoveDistence);
                    if (newVideoStartPos < leftSelectMarginLeft) {
                        currentVideoStartPos = leftSelectMarginLeft;
                    } else if (newVideoStartPos > maxVideoStartPlayPos + leftSelectMarginLeft) {
                        currentVideoStartPos = maxVideoStartPlayPos + leftSelectMarginLeft;
                    } else {
                        currentVideoStartPos = newVideoStartPos;
                    }
                    double startPos = (currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth);
                    double endPos = ((currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth) + clipVideoDuration * 1000.0);
                    mVideoPreview.setABRepeating((int) startPos, (int) endPos);
                    Log.d("clipstartpos", "" + currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth);
                    Log.d("clipduration", "" + clipVideoDuration * thumbTimeInterval);
                }

            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (isLeftSelectViewDown) {
                // One second expressed in pixels, e.g. 96 * 1000 / 1500 = 64; the handles are kept
                // at least this far apart.
                int leftRange = thumbNailItemWidth * 1000 / thumbTimeInterval;

                Log.d("selectframe", "getrawx " + motionEvent.getRawX());
                FrameLayout.LayoutParams leftSelectViewLayoutParams = (FrameLayout.LayoutParams) videoSelectLeftView.getLayoutParams();
                // Raw X change since the previous event; the two lines follow the handle by the
                // same amount.
                leftSelectViewLayoutParams.leftMargin = leftSelectViewLayoutParams.leftMargin + (int) (motionEvent.getRawX() - mSelectDownPrePosX);

                FrameLayout.LayoutParams topSelectLineLayoutParams = (FrameLayout.LayoutParams) videoSelectTopLine.getLayoutParams();
                topSelectLineLayoutParams.leftMargin = topSelectLineLayoutParams.leftMargin + (int) (motionEvent.getRawX() - mSelectDownPrePosX);

                FrameLayout.LayoutParams bottomSelectLineLayoutParams = (FrameLayout.LayoutParams) videoSelectBottomLine.getLayoutParams();
                bottomSelectLineLayoutParams.leftMargin = bottomSelectLineLayoutParams.leftMargin + (int) (motionEvent.getRawX() - mSelectDownPrePosX);
                Log.d("selectframe", "left select frame move dis " + leftSelectViewLayoutParams.leftMargin);
                // The left handle may not leave the frame on the left, nor come within leftRange
                // of the right handle's position at DOWN.
                if (leftSelectViewLayoutParams.leftMargin < 0) {
                    Log.d("selectframe", "left select frame move min" + leftSelectViewLayoutParams.leftMargin);
                    leftSelectViewLayoutParams.leftMargin = 0;
                    topSelectLineLayoutParams.leftMargin = 0;
                    bottomSelectLineLayoutParams.leftMargin = 0;
                } else if (leftSelectViewLayoutParams.leftMargin > (timeClipFrameWidth - mRightSelectViewMargin - leftRange)) {
                    Log.d("selectframe", "left max distence " + (timeClipFrameWidth - mRightSelectViewMargin - leftRange));
                    leftSelectViewLayoutParams.leftMargin = timeClipFrameWidth - mRightSelectViewMargin - leftRange;
                    topSelectLineLayoutParams.leftMargin = timeClipFrameWidth - mRightSelectViewMargin - leftRange;
                    bottomSelectLineLayoutParams.leftMargin = timeClipFrameWidth - mRightSelectViewMargin - leftRange;
                }
                videoSelectLeftView.setLayoutParams(leftSelectViewLayoutParams);
                videoSelectTopLine.setLayoutParams(topSelectLineLayoutParams);
                videoSelectBottomLine.setLayoutParams(bottomSelectLineLayoutParams);

                // Incremental tracking: each MOVE applies only the change since the last event.
                mSelectDownPrePosX = motionEvent.getRawX();
            } else if (isRightSelectViewDown) {
                int leftRange = thumbNailItemWidth * 1000 / thumbTimeInterval;
                FrameLayout.LayoutParams rightSelectViewLayoutParams = (FrameLayout.LayoutParams) videoSelectRightView.getLayoutParams();
                // Moving right reduces the right margin, hence the subtraction.
                rightSelectViewLayoutParams.rightMargin = rightSelectViewLayoutParams.rightMargin - (int) (motionEvent.getRawX() - mSelectDownPrePosX);

                FrameLayout.LayoutParams topSelectLineLayoutParams = (FrameLayout.LayoutParams) videoSelectTopLine.getLayoutParams();
                topSelectLineLayoutParams.rightMargin = topSelectLineLayoutParams.rightMargin - (int) (motionEvent.getRawX() - mSelectDownPrePosX);

                FrameLayout.LayoutParams bottomSelectLineLayoutParams = (FrameLayout.LayoutParams) videoSelectBottomLine.getLayoutParams();
                bottomSelectLineLayoutParams.rightMargin = bottomSelectLineLayoutParams.rightMargin - (int) (motionEvent.getRawX() - mSelectDownPrePosX);
                // Same limits mirrored: not past the frame's right edge and at least leftRange
                // from the left handle.
                if (rightSelectViewLayoutParams.rightMargin < 0) {
                    rightSelectViewLayoutParams.rightMargin = 0;
                    topSelectLineLayoutParams.rightMargin = 0;
                    bottomSelectLineLayoutParams.rightMargin = 0;
                } else if (rightSelectViewLayoutParams.rightMargin > (timeClipFrameWidth - mLeftSelectViewMargin - leftRange)) {
                    Log.d("selectframe", "right max distence " + (timeClipFrameWidth - mLeftSelectViewMargin - leftRange));
                    rightSelectViewLayoutParams.rightMargin = timeClipFrameWidth - mLeftSelectViewMargin - leftRange;
                    topSelectLineLayoutParams.rightMargin = timeClipFrameWidth - mLeftSelectViewMargin - leftRange;
                    bottomSelectLineLayoutParams.rightMargin = timeClipFrameWidth - mLeftSelectViewMargin - leftRange;
                }
                videoSelectRightView.setLayoutParams(rightSelectViewLayoutParams);
                videoSelectTopLine.setLayoutParams(topSelectLineLayoutParams);
                videoSelectBottomLine.setLayoutParams(bottomSelectLineLayoutParams);

                mSelectDownPrePosX = motionEvent.getRawX();
            } else {
                // Strip drag: the strip's left margin follows the finger within thumbMinLeftMargin
                // and thumbViewMaxLeftMargin.
                FrameLayout.LayoutParams videoRecyclerViewLayoutParams = (FrameLayout.LayoutParams) videoThumbNailView.getLayoutParams();
                // getX is relative to the strip, which itself moves with each step.
                int moveDistence = (int) (motionEvent.getX() - mDownPrePosX);
                videoRecyclerViewLayoutParams.leftMargin = videoRecyclerViewLayoutParams.leftMargin + moveDistence;
                if (videoRecyclerViewLayoutParams.leftMargin > thumbViewMaxLeftMargin) {
                    videoRecyclerViewLayoutParams.leftMargin = thumbViewMaxLeftMargin;
                } else if (videoRecyclerViewLayoutParams.leftMargin < thumbMinLeftMargin) {
                    videoRecyclerViewLayoutParams.leftMargin = thumbMinLeftMargin;
                }

                mDownPrePosX = motionEvent.getX();
                // Kept so the saved draft records the strip's latest margin.
                thumbViewInitLeftMargin = videoRecyclerViewLayoutParams.leftMargin;
                videoThumbNailView.setLayoutParams(videoRecyclerViewLayoutParams);
            }
            return true;

        }
        return false;
    }


    /**
     * 跳转到上传视频页面
     */
    private void jumpToUploadVideoActivity(File file) {
        // Called from the click handler after clipping succeeds; stores the clip path, the
        // temporary flag and the current layout and time values in the draft.
        dismissDialog();
        video.videoPath = file.getAbsolutePath();
        video.isTemporary = true;
        int leftMargin = thumbViewInitLeftMargin;
        video.videoThumbNailLeftMargin = leftMargin;
        video.clipVideoDuration = clipVideoDuration;
        video.currentVideoStartPos = currentVideoStartPos;
        int leftSelectViewLeftMargin = ((FrameLayout.LayoutParams) videoSelectLeftView.getLayoutParams()).leftMargin;
        video.videoSelectFrameLeftMargin = leftSelectViewLeftMargin;
        int rightSelectViewRightMargin = ((FrameLayout.LayoutParams) videoSelectRightView.getLayoutParams()).rightMargin;
        video.videoSelectFrameRightMargin = rightSelectViewRightMargin;
        // When opened from the add-video page the draft, with all its state, is returned as the
        // result.
        if (isFromAddVideoPage) {//来自添加视频页，返回编辑结果
            Intent intent = new Intent();
            intent.putExtra("draft", video);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {//编辑页只是一环，跳转到上传界面
            // Otherwise only the clipped path is passed to the next page with request code 201,
            // matched in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://addshopshortvideo"));
            intent.putExtra("videoPath", video.videoPath);
            startActivityForResult(intent, 201);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from the next page is forwarded unchanged to whoever opened this
        // one, and this page closes; other results leave it open.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 100);
    }

    @Override
    public String getPageName() {
        return "editvideo";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops thumbnail messages still queued so none are handled after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * imageView is filled in newThumbNailViewHolder right after construction.
     */
    class ThumbNailViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ThumbNailViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows one item per slot in mThumbNailDatas; items are rebound by index as the handler
     * reports new frames.
     */
    class ThumbNailAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newThumbNailViewHolder(parent, viewType);
        }

        public ThumbNailViewHolder newThumbNailViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(EditVideoActivity.this).inflate(com.meituan.android.paladin.PaladinResources.getLayout(R.layout.ugc_edit_video_thumbnail_item_layout), parent, false);
            ThumbNailViewHolder viewHolder = new ThumbNailViewHolder(v);
            viewHolder.imageView = (ImageView) v.findViewById(R.id.ugc_video_eidt_thumbnail_image);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindThumbNail((ThumbNailViewHolder) holder, position);
        }

        public void bindThumbNail(ThumbNailViewHolder holder, int position) {
            // A slot still null at bind time shows no image until its notifyItemChanged arrives.
            holder.imageView.setImageBitmap(mThumbNailDatas[position]);
        }

        @Override
        public int getItemCount() {
            return mThumbNailDatas.length;
        }
    }
}
