/*
 * Records a short video while the user holds the shoot button, then offers preview, retake or
 * accept. Touch-down schedules a delayed message. mHandler turns messages into actions for
 * setState, which moves a state machine from IDLE through PREPARE_RECORDING to RECORDING and back.
 * State changes go through changeState to updateUI, which runs a shrinking progress line. Release,
 * a maximum-duration timer or a pause ends the take. Takes shorter than the minimum are deleted,
 * longer ones loop in the preview, and accepting returns the file's path and size in an
 * UploadVideoData with RESULT_OK.
 */
package com.dianping.video.shopshortvideo.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkVideoView;
import com.dianping.util.CameraLogTag;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.shopshortvideo.view.LineView;
import com.dianping.video.shopshortvideo.view.VideoRecorderView;
import com.dianping.video.util.VideoChooser;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.b;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordShortVideoActivity extends NovaActivity {

    private final static String TAG = "RecordShortVideoActivity";
    /**
     * Messages handled by mHandler on the main thread, each mapped to the ACTION_ of the same
     * number.
     */
    private static final int MSG_PREPARE_RECORD = 0;
    private static final int MSG_RECORD = 1;
    private static final int MSG_FINISH = 2;
    /**
     * States kept in mState; setState only changes them through changeState.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARE_RECORDING = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_STOPPING = 3;
    private static final int ACTION_PREPARE_RECORD = 0;
    private static final int ACTION_RECORD = 1;
    private static final int ACTION_FINISH = 2;
    private static final int ACTION_CANCEL = 3;

    private final static boolean DEBUG = false;

    /**
     * Delay between a successful recorder start and the switch to RECORDING. It is also added to
     * the maximum-duration timer.
     */
    private static final int UI_DELAY_TIME = 500;
    /**
     * Milliseconds the button must stay down before recording starts. A release sooner removes the
     * pending prepare message while still IDLE.
     */
    private static final int MAX_IGNORE_RECORD_DURATION = 100;
    /**
     * Maximum length in milliseconds, read once when the activity is built; a maxDuration of 15
     * gives 15000.
     */
    private final int RECORDMAXTIME = VideoChooser.maxDuration * 1000;

    /**
     * Names indexed by the STATE_ and ACTION_ values.
     */
    private static final String[] HUMAM_READABLE_STATE;
    private static final String[] HUMAM_READABLE_ACTION;

    // static init
    static {
        b.a("63bd84fad2781f6c906bd61988568ce7");
        HUMAM_READABLE_STATE = new String[] { "IDLE", "PREPARE_RECORDING", "RECORDING", "STOPPING" };
        HUMAM_READABLE_ACTION = new String[] { "PREPARE_RECORD", "RECORD", "FINISH", "CANCEL" };
    }

    private VideoRecorderView mRecorderView;
    private DPNetworkVideoView mVideoView;
    private View mRecorderButton;
    private LineView mLineView;
    private ImageView cancelImageView;
    private ImageView okImageView;
    /**
     * Measured once before the first draw; the progress animation starts from this width.
     */
    private int mLineViewWidth;
    private Animator mLineViewAnimator;

    /**
     * Set only when the recorder really starts; the minimum-duration check measures from here, not
     * from touch-down.
     */
    private long mRecordingStartTime = 0l;
    /**
     * Temp file of the latest take; replaced on each start and deleted on cancel, retake or back.
     */
    private File mRecordVideoFile = null;
    /**
     * Set by onBackPressed so that onPause does not run the cancel path.
     */
    private boolean mIsExitByUser = false;
    private Timer mRecordTimer = null;
    private int mState = STATE_IDLE;
    /**
     * Holds what stopRecord returned, so the recorder is stopped at most once per take; touch-down
     * clears it.
     */
    private boolean isRecordStopped;

    UploadVideoData video = new UploadVideoData();
    private Bitmap mAlbumThumb = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

    }

    private void initViews() {
        setContentView(b.a(R.layout.ugc_short_video_recorder_layout));
        int width = CameraLogTag.getScreenWidth(this);
        mRecorderView = (VideoRecorderView) findViewById(R.id.movie_recorder_view);
        // The camera preview takes the full screen width.
        mRecorderView.setPreviewWidth(width);
        mVideoView = (DPNetworkVideoView) findViewById(R.id.preview_video_view);
        cancelImageView = (ImageView) findViewById(R.id.cancel_select_video);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retake: throws away the previewed file and goes back to the camera.
                addRecord();
            }
        });

        okImageView = (ImageView) findViewById(R.id.ok_select_video);
        okImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        mLineView = (LineView) findViewById(R.id.short_video_line_view);
        mLineView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed after one read so the width is taken only once.
                mLineViewWidth = mLineView.getMeasuredWidth();
                mLineView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        mRecorderButton = findViewById(R.id.ugc_video_shoot_button);
        mRecorderButton.setOnTouchListener(mRecordTouchListener);
        findViewById(R.id.ugc_record_short_video_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the take before going back; onBackPressed also sets mIsExitByUser.
                if (mRecordVideoFile != null) {
                    mRecordVideoFile.delete();
                }
                RecordShortVideoActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mIsExitByUser = true;
    }

    /**
     * Runs after a successful stop. An oversized file without compression only shows a toast,
     * leaving the camera views up and the file on disk. Otherwise the take loops in the preview
     * and the accept and retake buttons replace the shoot button.
     */
    private void showRecord() {
        video.videoPath = mRecordVideoFile.toString();
        video.size = new File(video.videoPath).length();
        if (VideoChooser.compress || video.size <= VideoChooser.maxFileSize) {
        } else {
            showShortToast("只能上传" + VideoChooser.maxFileSize / (1024 * 1024) + "M以下的视频");
            return;
        }

        mVideoView.setLooping(true);
        mVideoView.setMute(false);
        mVideoView.setVideo(video.videoPath, null);

        mRecorderButton.setVisibility(View.GONE);
        okImageView.setVisibility(View.VISIBLE);
        cancelImageView.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.VISIBLE);
        mRecorderView.setVisibility(View.GONE);
    }

    /**
     * Deletes the previewed file, restarts the camera preview and restores the recording controls.
     */
    private void addRecord() {
        mRecordVideoFile.delete();
        mRecorderView.startCamera2Preview();
        okImageView.setVisibility(View.GONE);
        cancelImageView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.GONE);
        mRecorderButton.setVisibility(View.VISIBLE);
        mRecorderView.setVisibility(View.VISIBLE);
    }

    /**
     * Repeats the size check from showRecord and returns the take by reusing the launching intent
     * as the result data.
     */
    private void finishActivity() {
        video.videoPath = mRecordVideoFile.toString();
        video.size = new File(video.videoPath).length();
        if (VideoChooser.compress || video.size <= VideoChooser.maxFileSize) {
        } else {
            showShortToast("只能上传" + VideoChooser.maxFileSize / (1024 * 1024) + "M以下的视频");
            return;
        }

        Intent data = getIntent();
        data.putExtra("UploadShopShortVideoItem", video);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Reads mState, which changeState has just set to the passed value. IDLE stops the progress
     * line and resets the button. PREPARE_RECORDING changes nothing visible.
     */
    private void updateUI(int state) {
        if (mState == STATE_IDLE) {
            if (mLineViewAnimator != null && mLineViewAnimator.isRunning()) {
                // end() jumps to the final value and fires onAnimationEnd, which hides the line.
                mLineViewAnimator.end();
                mLineViewAnimator = null;
            }
            mLineView.setVisibility(View.INVISIBLE);
            mRecorderButton.setBackgroundResource(b.a(R.drawable.ugc_short_video_record_button_unpressed));
        } else if (mState == STATE_PREPARE_RECORDING) {
        } else if (mState == STATE_RECORDING) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLineView.getLayoutParams();
            params.width = mLineViewWidth;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mLineView.setLayoutParams(params);
            // ObjectAnimator drives LineView's lineWidth property from the measured width down to
            // 0 over the full maximum duration, so the line runs out when the timer fires.
            mLineViewAnimator = ObjectAnimator.ofInt(mLineView, "lineWidth", mLineViewWidth, 0);
            mLineViewAnimator.setDuration(RECORDMAXTIME);
            mLineViewAnimator.setInterpolator(new LinearInterpolator());
            mLineViewAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mLineView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mLineView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mLineView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mLineViewAnimator.start();
            mRecorderButton.setBackgroundResource(b.a(R.drawable.ugc_short_video_record_button_pressed));
        }
    }

    private final View.OnTouchListener mRecordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isFinishing()) {
                NovaCodeLog.error(RecordShortVideoActivity.class, "recordVideoActivity is finishing");
                return false;
            }

            // Returning true on ACTION_DOWN is needed for the view to receive the later UP or
            // CANCEL events.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                isRecordStopped = false;

                GAHelper.instance().contextStatisticsEvent(RecordShortVideoActivity.this, "take", null,
                        Integer.MAX_VALUE, "tap");
                fireRecord();

                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Release or gesture cancel always goes through ACTION_FINISH; setState decides by
                // state whether anything was recording.
                setState(ACTION_FINISH);
                return true;
            }
            return false;
        }
    };

    private void fireRecord() {
        // Clearing any pending prepare first means repeated touch-downs never queue two starts.
        mHandler.removeMessages(MSG_PREPARE_RECORD);
        mHandler.sendEmptyMessageDelayed(MSG_PREPARE_RECORD, MAX_IGNORE_RECORD_DURATION);
    }

    private int getState() {
        return mState;
    }

    /**
     * Ignores actions that do not fit the current state. Trace with minDuration 3: down at t=0,
     * start at 100, RECORDING at 600, release at 2100. The duration is 2100-100 = 2000 < 3000, so
     * the take is cancelled, state goes to IDLE and the toast appears. A release at t=50 finds
     * IDLE and only removes the pending prepare.
     */
    private void setState(int action) {

        if (action == ACTION_PREPARE_RECORD) {

            if (mState == STATE_IDLE) {
                if (startRecord()) {
                    // delay the ui update
                    mHandler.removeMessages(MSG_RECORD);
                    // The RECORDING UI arrives 500 ms after the start, so a quick release never
                    // shows the progress line.
                    mHandler.sendEmptyMessageDelayed(MSG_RECORD, UI_DELAY_TIME);

                    // should update the state after the action is successful
                    changeState(STATE_PREPARE_RECORDING);
                }
            }
        } else if (action == ACTION_RECORD) {
            if (mState == STATE_PREPARE_RECORDING) {
                changeState(STATE_RECORDING);
            }
        } else if (action == ACTION_FINISH || action == ACTION_CANCEL) {
            if (mState == STATE_IDLE) {

                // cancel record
                mHandler.removeMessages(MSG_PREPARE_RECORD);

            } else if (mState == STATE_PREPARE_RECORDING || mState == STATE_RECORDING) {

                if (mState == STATE_PREPARE_RECORDING) {
                    // A release before the UI delay drops the pending MSG_RECORD.
                    mHandler.removeMessages(MSG_RECORD);
                }
                if (action == ACTION_FINISH) {
                    // normally finish
                    long duration = System.currentTimeMillis() - mRecordingStartTime;
                    if (duration < VideoChooser.minDuration * 1000) {
                        cancelRecord();
                    } else {
                        stopRecord();
                    }
                } else {
                    // cancel record
                    cancelRecord();
                }
                // Set after the stop or cancel so that updateUI hides the line. The toast below is
                // also shown for a short take cancelled by a pause.
                changeState(STATE_IDLE);

                // Show toast for the too short recording
                long duration = System.currentTimeMillis() - mRecordingStartTime;
                if (duration < VideoChooser.minDuration * 1000) {
                    showToast("只能上传" + VideoChooser.formatDuration(VideoChooser.minDuration) + "以上的视频");
                }

            }
        }
    }

    private void changeState(int newState) {
        // Same-state calls do nothing, so updateUI runs only on real transitions.
        if (newState != mState) {
            mState = newState;
            updateUI(mState);
        }
    }

    /**
     * Creates a temp .mp4 in the app-private "ugcshortvideo" directory and starts the recorder on
     * it. On success it arms a timer at RECORDMAXTIME plus UI_DELAY_TIME, for example 15000+500 =
     * 15500 ms, matching the animation that starts 500 ms late.
     */
    private boolean startRecord() {
        boolean result = false;

        File sdcard_filedir = getDir("ugcshortvideo", Context.MODE_PRIVATE);
        try {
            mRecordVideoFile = File.createTempFile("shortvideo_", ".mp4", sdcard_filedir);
            mRecorderView.setRecordVideoFile(mRecordVideoFile);
            result = mRecorderView.startRecord();

            if (result) {
                mRecordTimer = new Timer();
                mRecordTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer runs on its own thread, so it posts MSG_FINISH for the handler
                        // to run setState on the main thread.
                        mHandler.sendEmptyMessage(MSG_FINISH);
                    }
                }, RECORDMAXTIME + UI_DELAY_TIME, Long.MAX_VALUE);
                mRecordingStartTime = System.currentTimeMillis();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any failure the partial file is deleted and logged; the caller then stays IDLE.
        if (!result) {
            // delete the recording file
            if (mRecordVideoFile != null) {
                mRecordVideoFile.delete();
            }
            NovaCodeLog.error(RecordShortVideoActivity.class, "RecordShortVideoActivity", "start record failed");
        }

        return result;
    }

    /**
     * Cancels the max-duration timer, stops the recorder if not already stopped, then moves to the
     * preview.
     */
    private void stopRecord() {

        // stop record
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
        }
        if (!isRecordStopped) {
            isRecordStopped = mRecorderView.stopRecord();
        }
        showRecord();
    }

    /**
     * Same stop steps as stopRecord, but the take is deleted instead of previewed.
     */
    private void cancelRecord() {

        // cancel record
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
        }
        if (!isRecordStopped) {
            isRecordStopped = mRecorderView.stopRecord();
        }

        // delete the recording file
        mRecordVideoFile.delete();
    }

    /**
     * Created while the activity is built on the main thread, so its messages run there and may
     * touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PREPARE_RECORD) {
                setState(ACTION_PREPARE_RECORD);
            } else if (msg.what == MSG_RECORD) {
                setState(ACTION_RECORD);
            } else if (msg.what == MSG_FINISH) {
                setState(ACTION_FINISH);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Leaving for anything other than back cancels a take in progress, or drops a pending
        // start while IDLE.
        if (!mIsExitByUser) {
            setState(ACTION_CANCEL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRecorderView.startBackgroundThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The timer and all pending messages are cleared so that no state change runs after
        // destroy, then the recorder is stopped if needed and its resources released.
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);

        if (mRecorderView != null) {
            if (!isRecordStopped) {
                isRecordStopped = mRecorderView.stopRecord();
            }
            mRecorderView.releaseRecordSources();
        }
    }

    @Override
    public String getPageName() {
        return "captureVideo";
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

}
