/*
 * Previews one video file and collects a text description, then returns both as an UploadVideoData
 * result. The path comes from the launching intent, or the whole object is restored from saved
 * state. updateVideoInfo fills in missing size, duration and rotation from the file's metadata and
 * starts looped playback. A one-time pre-draw pass then sizes the preview to the screen width. An
 * optional edit screen can replace the object through onActivityResult, and submit fills in size,
 * aspect ratio and duration before returning RESULT_OK.
 */
package com.dianping.video.shopshortvideo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkVideoView;
import com.dianping.videoview.widget.scale.VideoScaleType;
import com.dianping.util.CameraLogTag;
import com.dianping.util.TextUtils;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.util.VideoChooser;
import com.dianping.videoview.listeners.DpOnErrorListener;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.b;

import java.io.File;
import java.text.DecimalFormat;

public class AddShopShortVideoActivity extends NovaActivity implements DpOnErrorListener {
    /**
     * Matched in onActivityResult so that only results from the edit screen replace the video
     * data.
     */
    private static final int REQUEST_CODE_EDIT_VIDEO = 200;

    private DPNetworkVideoView mVideoView;
    /**
     * Path currently playing; onError also reads it to log the file length.
     */
    String mVideoPath = null;
    /**
     * Display width and height after the rotation swap in updateVideoInfo; both stay 0 when
     * metadata could not be read.
     */
    int mVideoWidth;
    int mVideoHeight;
    EditText mCommentView;
    View mEditVideoLayout;
    View mCommentLayout;

    /**
     * Holds all the state of the video being added: it is saved across recreation, replaced on
     * restore or after editing, and returned as the result.
     */
    UploadVideoData video = new UploadVideoData();

    static {
        b.a("a8a66ee9a9a3c0e57b8427e1dffb7a0a");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processParams(savedInstanceState);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in processParams.
        outState.putParcelable("shopshortvideoitem", video);
    }

    /**
     * On a fresh start both videoPath and originVideoPath take the extra. finish() does not stop
     * onCreate, so initViews still runs after an empty path.
     */
    private void processParams(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            String videoPath = getIntent().getStringExtra("videoPath");
            if (!TextUtils.isEmpty((CharSequence) videoPath)) {
                video.videoPath = videoPath;
                video.originVideoPath = videoPath;
            } else {
                finish();
            }
        } else {
            // getParcelable gives null if the key is absent; updateVideoInfo then finishes the
            // activity.
            video = savedInstanceState.getParcelable("shopshortvideoitem");
        }
    }

    private void initViews() {
        View titleView = getLayoutInflater().inflate(b.a(R.layout.ugc_addreview_button_layout), null);
        ((TextView) titleView.findViewById(R.id.btn_submit)).setText("确定");
        super.getTitleBar().addRightViewItem(titleView, "next", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        setContentView(b.a(R.layout.ugc_add_shop_short_video_layout));

        mVideoView = (DPNetworkVideoView) findViewById(R.id.preview_video_view);
        mCommentView = (EditText) findViewById(R.id.video_comment_input);
        mEditVideoLayout = findViewById(R.id.video_edit_layout);
        // The edit entry is shown only when VideoChooser.edit is set and the API level is 18 or
        // higher; otherwise it keeps the layout's visibility.
        if (VideoChooser.edit && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            mEditVideoLayout.setVisibility(View.VISIBLE);
        }
        mCommentLayout = findViewById(R.id.video_comment_layout);

        mVideoView.setOnErrorListener(this);
        mVideoView.setVideoScaleType(VideoScaleType.CENTER_CROP);
        // This must come before the size check below, because it is what sets mVideoWidth and
        // mVideoHeight.
        updateVideoInfo();
        mEditVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://editvideo"));
                // The typed text is stored in video before leaving. If this activity is recreated
                // while the edit screen is open, the text is saved with it, and the pre-draw
                // handler puts it back into the input.
                video.desc = mCommentView.getText().toString();
                intent.putExtra("videoPath", video.videoPath);
                intent.putExtra("isaddvideopage", true);
                startActivityForResult(intent, REQUEST_CODE_EDIT_VIDEO);
            }
        });
        mCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GAHelper.instance().contextStatisticsEvent(AddShopShortVideoActivity.this, "word", null, Integer.MAX_VALUE,
                        "tap");
            }
        });
        // The preview is resized only when both display dimensions are known; otherwise the
        // layout's own size is kept.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            mCommentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the sizing runs only once, on the first frame.
                    mCommentLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                    Rect titleBoundaries = new Rect();
                    getTitleBar().getRootView().getGlobalVisibleRect(titleBoundaries);
                    Rect rect = new Rect();
                    mCommentLayout.getGlobalVisibleRect(rect);
                    int width = CameraLogTag.getScreenWidth(AddShopShortVideoActivity.this);
                    int hirizonHeight = CameraLogTag.getScreenHeight(AddShopShortVideoActivity.this);
                    // Vertical space left for the video: the screen height minus the title bar's
                    // bottom edge minus the comment area's height.
                    int leftHeight = hirizonHeight - titleBoundaries.bottom - rect.height();
                    // Height at full screen width with the aspect ratio kept. For example, width
                    // 1080 and a 1920x1080 video give 1080*1080/1920 = 607.
                    int shortHeight = (width * mVideoHeight) / mVideoWidth;
                    // 短视频高度小于控件高度，视频top居中
                    // 高度大于控件高度，横向充满
                    int top = shortHeight <= leftHeight ? (leftHeight - shortHeight) / 2 : (hirizonHeight - shortHeight) / 2 - titleBoundaries.bottom;
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, shortHeight);
                    params.setMargins(0, top, 0, 0);
                    mVideoView.setLayoutParams(params);
                    if (!TextUtils.isEmpty((CharSequence) video.desc)) {
                        mCommentView.setText(video.desc);
                        mCommentView.setSelection(video.desc.length());
                    }
                    // Returning false skips this frame so that the next one is drawn with the new
                    // layout params.
                    return false;
                }
            });
        }
    }

    /**
     * Reads metadata only when width, height or duration is not positive. A parse failure is only
     * printed, so fields already set stay set. A direction of -1 means unknown: the rotation is
     * read on API 17 and above, and any failure or older API gives 0.
     */
    private void updateVideoInfo() {
        if (video == null) {
            finish();
            return;
        }
        UploadVideoData uploadVideo = video;
        if (uploadVideo.width <= 0 || uploadVideo.height <= 0 || uploadVideo.duration <= 0) {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(uploadVideo.videoPath);
                    // extractMetadata can return null, and parseInt then throws; the outer catch
                    // handles it.
                    uploadVideo.width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    uploadVideo.height = Integer.parseInt(retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    uploadVideo.duration = Integer
                            .parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    // Released in finally so that the retriever is freed even when parsing throws.
                    retriever.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (uploadVideo.direction == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(uploadVideo.videoPath);
                        uploadVideo.direction = Integer
                                .parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    } finally {
                        retriever.release();
                    }
                } catch (Exception e) {
                    uploadVideo.direction = 0;
                }
            } else {
                uploadVideo.direction = 0;
            }
        }
        mVideoPath = uploadVideo.videoPath;
        // Any rotation other than 0 or 180 swaps the sides. For example, a 1920x1080 file rotated
        // 90 shows 1080 wide and 1920 high.
        if (uploadVideo.direction == 0 || uploadVideo.direction == 180) {
            mVideoWidth = uploadVideo.width;
            mVideoHeight = uploadVideo.height;
        } else {
            mVideoWidth = uploadVideo.height;
            mVideoHeight = uploadVideo.width;
        }
        mVideoView.setLooping(true);
        mVideoView.setMute(false);
        // This runs again after an edit, so playback switches to the new path.
        mVideoView.setVideo(mVideoPath, null);
    }


    private void submit() {
        GAHelper.instance().contextStatisticsEvent(AddShopShortVideoActivity.this, "next", null, Integer.MAX_VALUE,
                "tap");
        video.desc = mCommentView.getText().toString();
        // File.length() returns 0 when the file does not exist.
        video.size = new File(video.videoPath).length();
        if (video.width > 0 && video.height > 0) {
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            // Rounded to two decimals by formatting and then parsing: 1920/1080 = 1.777... becomes
            // "1.78" and then 1.78.
            video.rate = Double.valueOf(decimalFormat.format((double) video.width / (double) video.height));
        }
        if (video.duration > 0) {
            // Converts milliseconds to whole seconds by integer division: 15400 becomes 15.
            video.duration /= 1000;
        }
        // Accepted when compression is on or the file is within VideoChooser.maxFileSize;
        // otherwise a toast shows the limit in megabytes and the user stays on this screen.
        if (VideoChooser.compress || video.size <= VideoChooser.maxFileSize) {
            // Playback stops before the result is returned.
            mVideoView.reset();
            Intent data = getIntent();
            data.putExtra("UploadShopShortVideoItem", video);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            showShortToast("只能上传" + VideoChooser.maxFileSize / (1024 * 1024) + "M以下的视频");
            return;
        }
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful edit counts, and the "draft" extra must be an UploadVideoData;
        // anything else leaves the current data in place.
        if (requestCode == REQUEST_CODE_EDIT_VIDEO && resultCode == Activity.RESULT_OK) {
            Parcelable parcelable = data.getParcelableExtra("draft");
            if (parcelable instanceof UploadVideoData) {
                video = (UploadVideoData) parcelable;
                updateVideoInfo();
            }
        }
    }

    @Override
    public boolean onError(int what, int extra) {
        // The dialog cannot be dismissed, and its only button finishes the activity. The error
        // codes and file length are logged with it.
        new AlertDialog.Builder(this).setTitle("抱歉,视频出错了,请重新拍摄")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();

        long size = new File(mVideoPath).length();
        NovaCodeLog.error(AddShopShortVideoActivity.class, "AddShopShortVideo", "play video failed. what=" + what
                + " extra=" + extra + " file length=" + size);
        return false;
    }

    @Override
    public String getPageName() {
        return "previewVideo";
    }
}
