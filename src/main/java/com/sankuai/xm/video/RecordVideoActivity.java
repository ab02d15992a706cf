/*
 * Hold-to-record video screen: pressing the record button starts a recording through a
 * VideoRecorder, a 50 ms timer shrinks the progress bar, and releasing, sliding up or reaching the
 * time limit decides whether the clip is stopped and delivered or cancelled. One int status,
 * written only through updateVideoStatus, links the pieces: the touch listener and the timer read
 * it to pick a recorder call, and the recorder callbacks move it on. Finished clips and
 * cancellations go to the result listener held by VideoConfig, after which the activity finishes.
 */
package com.sankuai.xm.video;

import android.Manifest;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.xm.base.util.PhoneHelper;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.recorder.RecordListener;
import com.sankuai.xm.recorder.VideoRecorder;

/**
 * 录制视频界面
 */
public class RecordVideoActivity extends BaseActivity {
	/**
	 * Checked on the first press before startRecord is called; REQUEST_CODE_AUDIO_PERMISSION tags
	 * that request.
	 */
	public static final String[] PERMISSION;
	private static final int TIME_UPDATE_PROGRESS = 50;
	/**
	 * For the first 1000 ms after entering START the status stays START, so releasing then cancels
	 * instead of stopping; it is also the smallest accepted limit.
	 */
	private static final int TIME_STOP_TO_CANCEL = 1000;
	/**
	 * Used when the configured limit is 1000 ms or less.
	 */
	private static final int TIME_OUT_TO_SEND_DEFAULT = 10000;
	private static final int TIMER_TIME_UPDATE_PROGRESS = 103;
	public static final int REQUEST_CODE_AUDIO_PERMISSION = 102;
	public static final String INTENT_VIDEO_PATH = "videoPath";

	static {
		com.meituan.android.paladin.b.a("ae4f44aa8e2fd5d9f6f795266eae3a1b");
		PERMISSION = new String[] {
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	/**
	 * True after the finger is lifted or the gesture is cancelled, false on down and move;
	 * recorder callbacks read it to drop a recording whose file became ready after release.
	 */
	private boolean mIsCancel;
	private boolean mHasWindowFocusChanged = false;
	private int mMaxRecordTime = TIME_OUT_TO_SEND_DEFAULT;
	/**
	 * Stamped on each entry to START; the timer and the move handler measure elapsed time from it.
	 */
	private long mStartTime;
	private Button mBtnRecord;
	private TextView mTvReturn;
	private TextView mTvRecordRemind;
	private SurfaceView mSurfaceView;
	private RelativeLayout mRlRecord;
	private VideoRecorder mVideoRecorder;
	private ProgressBar mProgressBar;
	private ClipDrawable mDrawableNormal;
	private ClipDrawable mDrawableRemind;
	private String mFolder = null; //视频存储路径

	/**
	 * Starts at 0, which matches no constant, so touches are ignored until onRecordStart moves it
	 * to PREVIEW.
	 */
	private int mVideoStatus = 0;
	public static final int VIDEO_STATUS_PREVIEW = 1;
	public static final int VIDEO_STATUS_START_WAITING = 2;
	public static final int VIDEO_STATUS_START = 3;
	public static final int VIDEO_STATUS_RECORDING = 4;
	public static final int VIDEO_STATUS_COMPLETE = 5;
	public static final int VIDEO_STATUS_BEFORE_CANCEL = 6;
	public static final int VIDEO_STATUS_ERROR = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.meituan.android.paladin.b.a(R.layout.xm_sdk_activity_video_record));

		mFolder = getIntent().getStringExtra(INTENT_VIDEO_PATH);

		mDrawableNormal = new ClipDrawable(
				new ColorDrawable(getResources().getColor(R.color.videolib_main_color)), Gravity.CENTER,
				ClipDrawable.HORIZONTAL);

		mDrawableRemind = new ClipDrawable(
				new ColorDrawable(getResources().getColor(R.color.videolib_record_remind_cancel_bg)),
				Gravity.CENTER, ClipDrawable.HORIZONTAL);

		mSurfaceView = (SurfaceView) findViewById(R.id.videolib_surface_record);
		mBtnRecord = (Button) findViewById(R.id.btn_video_record);
		mRlRecord = (RelativeLayout) findViewById(R.id.rl_video_record);
		mTvRecordRemind = (TextView) findViewById(R.id.videolib_tv_record_remind);
		mTvReturn = (TextView) findViewById(R.id.videolib_tv_video_record_return);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_record_video);
		mBtnRecord.setOnTouchListener(touchListener);
		mTvRecordRemind.setVisibility(View.GONE);
        // Example: a configured 800 or 1000 becomes 10000, while 1500 is kept.
        mMaxRecordTime = VideoConfig.getInstance().getMaxRecordTime();
		if (mMaxRecordTime <= TIME_STOP_TO_CANCEL) {
			mMaxRecordTime = TIME_OUT_TO_SEND_DEFAULT;
		}

		// The bar counts down: progress is set to limit minus elapsed time, so with a 10000 ms
		// limit and 2500 ms elapsed it shows 7500.
		mProgressBar.setMax(mMaxRecordTime);
		mProgressBar.setProgress(0);
		mProgressBar.setProgressDrawable(mDrawableNormal);
		mTvReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels only an active recording, but always releases the recorder before
				// reporting onCancel and finishing.
				if((mVideoStatus == VIDEO_STATUS_RECORDING || mVideoStatus == VIDEO_STATUS_START)){
					mVideoRecorder.cancelRecord();
				}
				mVideoRecorder.release();
				final VideoResultListener listener = VideoConfig.getInstance().getResultListener();
				if(listener != null){
					listener.onCancel();
				}
				finish();
			}
		});
		mSurfaceView.setFocusable(true);

		mSurfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideoRecorder.focus();
			}
		});

		// The surface holder is not known yet; resizeSurfaceSize hands it to the recorder on the
		// first window focus change.
		mVideoRecorder = new VideoRecorderImpl(mVideoRecordListener);
		mVideoRecorder.init(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once, on the first focus change, when mTvReturn and the content view have been laid
		// out and report real positions.
		if (!mHasWindowFocusChanged) {
			mHasWindowFocusChanged = true;
			resizeSurfaceSize();
		}
	}

	private void resizeSurfaceSize() {
		ViewGroup.LayoutParams surfaceLp = mSurfaceView.getLayoutParams();
		ViewGroup.LayoutParams recordLp = mRlRecord.getLayoutParams();

		View decorView = getWindow().findViewById(android.R.id.content);
		float bottomY = mTvReturn.getBottom();
		float decorTop = decorView.getTop();
		float titleHeight = PhoneHelper.dpToPx(this, 90);
		float topHeight = bottomY + decorTop;
		android.graphics.Point size = PhoneHelper.getScreenSize(this);
		float recordWidth = size.x;
		// Example: screen height 1920, 90 dp at density 3 is 270, return bottom 150 plus content
		// top 60 is 210, so the surface is 1920 - 270 - 210 = 1440 px tall.
		float recordHeight = size.y - titleHeight - topHeight;
		surfaceLp.width = (int) recordWidth;
		surfaceLp.height = (int) recordHeight;
		mSurfaceView.setLayoutParams(surfaceLp);
		mRlRecord.setLayoutParams(recordLp);
		mSurfaceView.setVisibility(View.VISIBLE);
		// The recorder receives the holder only after the surface is sized and visible.
		mVideoRecorder.setSurfaceHolder(mSurfaceView.getHolder());
	}

	/**
	 * 启动开始录制
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Always returns true so the button keeps receiving move, up and cancel events for the
			// gesture.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mIsCancel = false;
					if (mVideoStatus == VIDEO_STATUS_PREVIEW) {
						// The status becomes START_WAITING before the permission check, so when
						// permissions are missing startRecord is not called here and the status
						// stays START_WAITING.
						updateVideoStatus(VIDEO_STATUS_START_WAITING);
						if(checkSelfPermissions(REQUEST_CODE_AUDIO_PERMISSION, PERMISSION)) {
							mVideoRecorder.startRecord(mFolder);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mIsCancel = false;
					// Sliding into the cancel zone during START or RECORDING switches to
					// BEFORE_CANCEL; sliding back out returns to START if at most 1000 ms have
					// passed since start, else RECORDING.
					if ((mVideoStatus == VIDEO_STATUS_RECORDING || mVideoStatus == VIDEO_STATUS_START)
							&& isCancel(event.getY())) {
						updateVideoStatus(VIDEO_STATUS_BEFORE_CANCEL);
					} else if (mVideoStatus == VIDEO_STATUS_BEFORE_CANCEL && !isCancel(event.getY())) {
						int time = (int) (System.currentTimeMillis() - mStartTime);
						if (mVideoStatus == VIDEO_STATUS_BEFORE_CANCEL && time <= TIME_STOP_TO_CANCEL) {
							updateVideoStatus(VIDEO_STATUS_START);
						} else if (mVideoStatus == VIDEO_STATUS_BEFORE_CANCEL && time > TIME_STOP_TO_CANCEL) {
							updateVideoStatus(VIDEO_STATUS_RECORDING);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					mIsCancel = true;
					// Only RECORDING keeps the clip; START and BEFORE_CANCEL discard it, and a
					// release during START_WAITING leaves mIsCancel true so onRecordFileReady
					// cancels.
					if (mVideoStatus == VIDEO_STATUS_RECORDING) {
						mVideoRecorder.stopRecord();
					} else if (mVideoStatus == VIDEO_STATUS_BEFORE_CANCEL || mVideoStatus == VIDEO_STATUS_START) {
						mVideoRecorder.cancelRecord();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					mIsCancel = true;
					if (mVideoStatus == VIDEO_STATUS_RECORDING || mVideoStatus == VIDEO_STATUS_START
							|| mVideoStatus == VIDEO_STATUS_BEFORE_CANCEL) {
						mVideoRecorder.cancelRecord();
					}
					break;
			}
			return true;
		}
	};

	private RecordListener mVideoRecordListener = new RecordListener() {

		@Override
		public void onRecordStart() {
			// Entering PREVIEW is what enables the press to start recording.
			updateVideoStatus(VIDEO_STATUS_PREVIEW);
		}

		@Override
		public void onRecordFileReady(String path, String fileName) {
			// The countdown starts only if the finger is still down; otherwise the new recording
			// is cancelled at once.
			if (!mIsCancel) {
				updateVideoStatus(VIDEO_STATUS_START);
			} else {
				mVideoRecorder.cancelRecord();
			}
		}

		@Override
		public void onRecordProgress(String path, String fileName) {
			// Resets to PREVIEW and, while the finger is held, calls startRecord again.
			updateVideoStatus(VIDEO_STATUS_PREVIEW);
			if(!mIsCancel){
				mVideoRecorder.startRecord(mFolder);
			}
		}

		@Override
		public void onRecordFinished(String path, String fileName, int width, int height, short fps, short format, int duration, int size) {
			// Builds a VideoInfo from the recorder's values for the listener, then closes the
			// screen.
			updateVideoStatus(VIDEO_STATUS_COMPLETE);
			VideoResultListener listener = VideoConfig.getInstance().getResultListener();
			if(listener != null){
				listener.onResult(new VideoInfo(path, fileName, width, height, fps, format, duration, size));
			}
			finish();
		}

		@Override
		public void onRecordError(int code, String describe) {
			// Codes 2 and 3 leave the screen open in ERROR, 5 and 7 return to PREVIEW so the user
			// can retry, 6 shows the short-recording message and finishes; any other code changes
			// nothing.
			switch(code) {
				case 2:
				case 3:
					updateVideoStatus(VIDEO_STATUS_ERROR);
					com.sankuai.meituan.android.ui.widget.ActivityToast.make(RecordVideoActivity.this, getString(R.string.xm_sdk_video_permission_error_init), -1).show();
					break;
				case 5:
					com.sankuai.meituan.android.ui.widget.ActivityToast.make(RecordVideoActivity.this, getString(R.string.xm_sdk_video_permission_error_record), -1).show();
					updateVideoStatus(VIDEO_STATUS_PREVIEW);
					break;
				case 6:
					updateVideoStatus(VIDEO_STATUS_ERROR);
					com.sankuai.meituan.android.ui.widget.ActivityToast.make(RecordVideoActivity.this, getString(R.string.xm_sdk_video_record_short), -1).show();
					finish();
					break;
				case 7:
					updateVideoStatus(VIDEO_STATUS_PREVIEW);
					ToastUtils.showToast(RecordVideoActivity.this, R.string.xm_sdk_video_record_focus_lost);
					break;
			}
		}
	};

	/**
	 * Stores the new status first, then adjusts timer, progress bar, reminder text and record
	 * layout to match it.
	 */
	public void updateVideoStatus(int status) {
		mVideoStatus = status;
		switch (mVideoStatus) {
			case VIDEO_STATUS_PREVIEW:
				deleteTimer(TIMER_TIME_UPDATE_PROGRESS);
				mProgressBar.setVisibility(View.GONE);
				mProgressBar.setProgress(0);
				mRlRecord.setVisibility(View.VISIBLE);
				mTvRecordRemind.setVisibility(View.GONE);
				break;
			case VIDEO_STATUS_START_WAITING:
				break;
			case VIDEO_STATUS_START:
				// Starts the repeating progress timer and stamps mStartTime, so each entry to
				// START measures time afresh.
				addTimer(TIMER_TIME_UPDATE_PROGRESS, TIME_UPDATE_PROGRESS, true);
				mStartTime = System.currentTimeMillis();
				mTvRecordRemind.setVisibility(View.VISIBLE);
				mTvRecordRemind.setText(R.string.xm_sdk_video_record_do_not_release_finger);
				mTvRecordRemind.setBackgroundColor(getResources().getColor(
						R.color.videolib_record_remind_cancel_bg));
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgressDrawable(mDrawableNormal);
				mRlRecord.setVisibility(View.VISIBLE);
				break;
			case VIDEO_STATUS_RECORDING:
				mTvRecordRemind.setVisibility(View.VISIBLE);
				mTvRecordRemind.setText(R.string.xm_sdk_video_record_move_to_cancel);
				mTvRecordRemind.setBackgroundColor(getResources().getColor(R.color.videolib_main_color));
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgressDrawable(mDrawableNormal);
				mRlRecord.setVisibility(View.VISIBLE);
				break;
			case VIDEO_STATUS_COMPLETE:
				deleteTimer(TIMER_TIME_UPDATE_PROGRESS);
				mProgressBar.setVisibility(View.GONE);
				mProgressBar.setProgress(0);
				mRlRecord.setVisibility(View.VISIBLE);
				mTvRecordRemind.setVisibility(View.GONE);
				break;
			case VIDEO_STATUS_BEFORE_CANCEL:
				mTvRecordRemind.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgressDrawable(mDrawableRemind);
				mTvRecordRemind.setText(R.string.xm_sdk_video_record_release_to_cancel);
				mTvRecordRemind.setBackgroundColor(getResources().getColor(
						R.color.videolib_record_remind_cancel_bg));
				// INVISIBLE hides the record layout while keeping its space, so the layout does
				// not shift.
				mRlRecord.setVisibility(View.INVISIBLE);
				break;
			case VIDEO_STATUS_ERROR:
				mProgressBar.setVisibility(View.GONE);
				mProgressBar.setProgress(0);
				mRlRecord.setVisibility(View.VISIBLE);
				deleteTimer(TIMER_TIME_UPDATE_PROGRESS);
				mTvRecordRemind.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * y is relative to the record button, so it is negative above the button.
	 */
	private boolean isCancel(float y) {
		// 手指上移超过屏幕高度的十分之一时取消录制
		return y < -(PhoneHelper.getScreenSize(this).y / 10);
	}

	@Override
	public void onTimer(int timerId) {
		// Each tick computes elapsed time; the first branch fires once, moving START to RECORDING
		// after 1000 ms.
		if (timerId == TIMER_TIME_UPDATE_PROGRESS) {
			int cutTime = (int) (System.currentTimeMillis()-mStartTime);
			if(cutTime>=TIME_STOP_TO_CANCEL && mVideoStatus == VIDEO_STATUS_START){
				mProgressBar.setProgress(mMaxRecordTime-cutTime);
				updateVideoStatus(VIDEO_STATUS_RECORDING);
			}else if (cutTime <= mMaxRecordTime) {
				//更新进度条
				mProgressBar.setProgress(mMaxRecordTime-cutTime);
			} else {
				//更新进度条
				mProgressBar.setProgress(mMaxRecordTime);
				deleteTimer(TIMER_TIME_UPDATE_PROGRESS);
				mVideoRecorder.stopRecord();
				updateVideoStatus(VIDEO_STATUS_COMPLETE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause(){
		super.onPause();
		// Leaving the screen discards any recording in progress, releases the recorder and
		// finishes, so recording never continues in the background.
		if(mVideoStatus == VIDEO_STATUS_RECORDING || mVideoStatus == VIDEO_STATUS_START
				|| mVideoStatus == VIDEO_STATUS_BEFORE_CANCEL){
			mVideoRecorder.cancelRecord();
		}
		mVideoRecorder.release();
		finish();
	}
}
