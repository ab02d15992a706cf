/*
 * Runs a hold-to-record video screen. Touches on the record button ask the shared
 * MessageTransferManager to start, stop or cancel a recording, and the VideoRecordListener
 * callbacks report back. Every state change goes through updateVideoStatus, which stores
 * videoStatus and sets the progress bar, the remind text and the button layout to match. Preview
 * starts only after the first window-focus change, once resizeSurfaceSize has fitted the surface
 * to a 288 x 352 frame. A repeating timer counts the bar down and moves START to RECORDING after
 * TIME_STOP_TO_CANCEL; onEnd returns the file details as the activity result, and the return text
 * or onPause cancels, releases the recorder and finishes.
 */
package com.sankuai.xm.ui;

import android.content.Intent;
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
import android.widget.Toast;

import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.service.VideoRecordListener;
import com.sankuai.xm.ui.util.PhoneHelper;

@SuppressWarnings("deprecation")
public class RecordVideoActivity extends BaseActivity {

    /**
     * Milliseconds after startTime during which the status stays START; lifting the finger in
     * START cancels instead of stopping, and onTimer moves START to RECORDING once this much time
     * has passed.
     */
    private static final int TIME_STOP_TO_CANCEL = 1000;
    /**
     * Timer id given to addTimer and deleteTimer and matched in onTimer.
     */
    private static final int TIMER_TIME_UPDATE_PROGRESS = 103;
    /**
     * Passed to addTimer with the progress timer id each time START is entered.
     */
    private static final int TIME_UPDATE_PROGRESS = 50;
    /**
     * Both the progress bar maximum and the recording limit compared against milliseconds since
     * startTime; past it onTimer stops the recording.
     */
    private static final int TIME_OUT_TO_SEND = 10000;

    /**
     * Keys of the extras onEnd puts on the result intent; duration and size are int extras, width
     * and height are short extras.
     */
    public static final String INTENT_RESULT_VIDEO_PATH = "videoPath";
    public static final String INTENT_RESULT_SCREENSHOT_PATH = "screenshotPath";
    public static final String INTENT_RESULT_VIDEO_DURATION = "duration";
    public static final String INTENT_RESULT_VIDEO_HEIGHT = "height";
    public static final String INTENT_RESULT_VIDEO_WIDTH = "width";
    public static final String INTENT_RESULT_VIDEO_SIZE = "size";
    /**
     * 	VIDEO_STATUS_PREVIEW->(click)VIDEO_STATUS_START_WAITING->(time up)VIDEO_STATUS_START->(time up)VIDEO_STATUS_RECORDING->(time up)VIDEO_STATUS_COMPLETE->PREVIEW
     * 	VIDEO_STATUS_PREVIEW->(click)VIDEO_STATUS_START->(click)VIDEO_STATUS_RECORDING->(time up)VIDEO_STATUS_COMPLETE->(auto)VIDEO_STATUS_PREVIEW
     * 	(move up == finger move up 1/10 of screen height)VIDEO_STATUS_BEFORECANCEL->(click):VIDEO_STATUS_PREVIEW/->(touch up)VIDEO_STATUS_PREVIEW
     */
    public static final int VIDEO_STATUS_PREVIEW = 1;
    /**
     * Set when the button is pressed in PREVIEW and held until the recorder's onStart callback
     * moves the status to START.
     */
    public static final int VIDEO_STATUS_START_WAITING = 2;//点击录制
    public static final int VIDEO_STATUS_START = 3;//点击录制
    public static final int VIDEO_STATUS_RECORDING = 4;//录制中
    public static final int VIDEO_STATUS_COMPLETE = 5;//录制完成
    /**
     * Entered when the finger moves more than a tenth of the screen height above the button; the
     * button layout is hidden and the bar switches to drawableRemind.
     */
    public static final int VIDEO_STATUS_BEFORE_CANCEL = 6;// 提示录制，点击取消录制
    /**
     * Set by onError for camera or recorder init failures; ACTION_DOWN only starts a recording
     * from PREVIEW, so nothing starts from this state.
     */
    public static final int VIDEO_STATUS_ERROR = 7;//录制出错

    /**
     * Matched in onError: invalid state, invalid param and can-not-stop are ignored, init errors
     * move to ERROR, and a record failure shows a toast and returns to PREVIEW.
     */
    public static final int ERROR_INVALID_STATE = 0;
    public static final int ERROR_INVALID_PARAM = 1;
    public static final int ERROR_CAMERA_INIT_ERROR = 2;
    public static final int ERROR_RECORDER_INIT_ERROR = 3;
    public static final int ERROR_RECORDER_CAN_NOT_STOP = 4;
    public static final int ERROR_RECORD_FAIL = 5;


    /**
     * Reset every time START is entered; onTimer and ACTION_MOVE measure elapsed milliseconds from
     * it.
     */
    private long startTime;//开始录制时间
    /**
     * Starts at 0, which matches no status constant, so ACTION_DOWN does nothing until onPreview
     * sets PREVIEW.
     */
    public int videoStatus = 0;

    private SurfaceView surfaceview;
    // video record button is one or two?
    private Button btnRecord;
    /**
     * Its height is set by resizeSurfaceSize, and it is made INVISIBLE while in BEFORE_CANCEL.
     */
    private RelativeLayout rlRecord;
    // video record time :-)~~
    private ProgressBar progressBar;
    /**
     * Horizontal ClipDrawables with centre gravity, so the coloured fill shrinks toward the middle
     * as the progress value falls.
     */
    ClipDrawable drawableNormal, drawableRemind;
    // "move hand to cancel" remind
    private TextView tvRecordRemind;
    // return button
    private TextView tvReturn;
    // set once the finger is released, so a recording that starts afterwards is cancelled.
    boolean isCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_video_activity);

        drawableNormal = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.main_blue)), Gravity.CENTER, ClipDrawable.HORIZONTAL);
        drawableRemind = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.video_record_remind_cancel_background)), Gravity.CENTER, ClipDrawable.HORIZONTAL);
        // surfaceview
        surfaceview = (SurfaceView) findViewById(R.id.surface_video_record);
        // record button
        btnRecord = (Button) findViewById(R.id.btn_video_record);
        // layout of the record button.
        rlRecord = (RelativeLayout) findViewById(R.id.rl_video_record);
        // "move finger to cancel" remind 
        tvRecordRemind = (TextView) findViewById(R.id.tv_record_remind);
        tvReturn = (TextView) findViewById(R.id.tv_video_record_return);
        // progress bar as video record time
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_record_video);
        btnRecord.setOnTouchListener(touchListener);
        // default not show .
        tvRecordRemind.setVisibility(View.GONE);
        // The max equals the 10000 ms limit, so onTimer can set the remaining milliseconds
        // straight as the progress value.
        progressBar.setMax(TIME_OUT_TO_SEND);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(drawableNormal);
        tvReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An active recording is cancelled before the recorder is released and the screen
                // closes.
                if (videoStatus == VIDEO_STATUS_RECORDING || videoStatus == VIDEO_STATUS_START) {
                    MessageTransferManager.getInstance().cancelRecordVideo();// 点击其它，取消本次拍摄
                }
                MessageTransferManager.getInstance().releaseRecorder();
                RecordVideoActivity.this.finish();
            }
        });
        // set surfaceview focusable 
        surfaceview.setFocusable(true);
        // A tap on the preview asks the recorder to focus.
        surfaceview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MessageTransferManager.getInstance().recordVideoFocus();// surface 对焦

            }
        });
    }

    /**
     * Guards resizeSurfaceSize so it and the preview start run only on the first focus change,
     * when the views have been laid out and tvReturn.getBottom() has a real value.
     */
    boolean hasWindowFocusChanged = false;

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasWindowFocusChanged) {
            hasWindowFocusChanged = true;
            resizeSurfaceSize();
        }
    }

    /**
     * resize surface layout.
     * set : surface width/height proportion == video width/height proportion
     *       record button height. 
     */
    private void resizeSurfaceSize() {
        ViewGroup.LayoutParams lp = surfaceview.getLayoutParams();
        ViewGroup.LayoutParams lpRL = rlRecord.getLayoutParams();
        View contentView = getWindow().findViewById(android.R.id.content);

        // top is the content view's top plus the bottom of the return bar, the space used above
        // the surface.
        int top = contentView.getTop();
        top += tvReturn.getBottom();
        float recordBtnHeight = PhoneHelper.dip2px(this, 90.0F);
        float phoneWidth = PhoneHelper.getPhoneWidth(this);
        float phoneHeight = PhoneHelper.getPhoneHeight(this);
        // Height left for the surface once the 90dp button area and top are taken off.
        float height = phoneHeight - recordBtnHeight - top;
        // video frame is 288 x 352
        if ((phoneWidth / 288.0F) == (height / 352.0F)) {
            lp.width = (int) phoneWidth;
            lp.height = (int) height;
        } else if ((phoneWidth / 288.0F * 352.0F) > height) {
            lp.width = (int) (height / 352.0F * 288.0F);
            lp.height = (int) height;
            lpRL.height = (int) recordBtnHeight;
        } else if ((height / 352.0F * 288.0F) > phoneWidth) {
            lp.width = (int) phoneWidth;
            lp.height = (int) (phoneWidth / 288.0F * 352.0F);
            lpRL.height = (int) (height - lp.height + recordBtnHeight);
        }
        surfaceview.setLayoutParams(lp);
        rlRecord.setLayoutParams(lpRL);

        // Preview starts only after the resize, and its onPreview callback sets the status to
        // PREVIEW.
        MessageTransferManager.getInstance().preview(surfaceview.getHolder(), mVideoRecordListener);//start preview
    }

    /**
     * record video callback.
     */
    private VideoRecordListener mVideoRecordListener = new VideoRecordListener() {
        public void onPreview() {
            updateVideoStatus(VIDEO_STATUS_PREVIEW);
        }

        /**
         * on start record video.
         */
        public void onStart(String outputFilePath, String screenshotPath) {
            // isCancel is true when the finger was lifted or the gesture cancelled before onStart
            // arrived, so the new recording is cancelled at once instead of entering START.
            if (isCancel == false) {
                updateVideoStatus(VIDEO_STATUS_START);
            } else {//cancel ,when you release your finger.
                MessageTransferManager.getInstance().cancelRecordVideo();
            }
        }

        /**
         * on cancel record video.
         */
        public void onCancel(String outputFilePath, String screenshotPath) {
            // If the finger is still down, a new recording starts at once; the status stays
            // PREVIEW until onStart arrives.
            updateVideoStatus(VIDEO_STATUS_PREVIEW);
            if (isCancel == false) {
                MessageTransferManager.getInstance().startRecordVideo();
            }
        }

        /**
         * on finish record video.
         */
        public void onEnd(String outputFilePath, String screenshotPath, int videoTime, int size, short width, short height) {
            updateVideoStatus(VIDEO_STATUS_COMPLETE);
            //return to event 
            Intent confirmIntent = getIntent();
            confirmIntent.putExtra(INTENT_RESULT_VIDEO_PATH, outputFilePath);
            confirmIntent.putExtra(INTENT_RESULT_SCREENSHOT_PATH, screenshotPath);
            confirmIntent.putExtra(INTENT_RESULT_VIDEO_DURATION, videoTime);
            confirmIntent.putExtra(INTENT_RESULT_VIDEO_WIDTH, width);
            confirmIntent.putExtra(INTENT_RESULT_VIDEO_HEIGHT, height);
            confirmIntent.putExtra(INTENT_RESULT_VIDEO_SIZE, size);
            setResult(RESULT_OK, confirmIntent);
            finish();
        }

        /**
         * on error while recording video.
         */
        public void onError(int errorCode, String err) {
            // Codes not listed fall out of the switch with no action.
            switch (errorCode) {
                case ERROR_INVALID_STATE:
                case ERROR_INVALID_PARAM:
                case ERROR_RECORDER_CAN_NOT_STOP:
                    break;
                case ERROR_CAMERA_INIT_ERROR:
                case ERROR_RECORDER_INIT_ERROR:
                    updateVideoStatus(VIDEO_STATUS_ERROR);
                    Toast.makeText(RecordVideoActivity.this, "初始化错误，请确认您是否关闭了权限", Toast.LENGTH_SHORT).show();
                    break;

                case ERROR_RECORD_FAIL:
                    Toast.makeText(RecordVideoActivity.this, "录制出错,请确认您是否关闭了录音权限", Toast.LENGTH_SHORT).show();
                    updateVideoStatus(VIDEO_STATUS_PREVIEW);
                    break;
            }
        }

    };


    /**
     * record button touch listener.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the manager supplies its own button listener, it handles every event and the
            // state handling below is skipped.
            if (MessageTransferManager.getInstance().getOnRecordBtnTouchListener() != null) {
                return MessageTransferManager.getInstance().getOnRecordBtnTouchListener().onTouch(v, event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://touch down
                    isCancel = false;//down ,not be cancel
                    // Only PREVIEW starts a recording; a press in any other state only clears
                    // isCancel.
                    if (videoStatus == VIDEO_STATUS_PREVIEW) {//if you touch down the video button
                        updateVideoStatus(VIDEO_STATUS_START_WAITING);

                        MessageTransferManager.getInstance().startRecordVideo();

                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Kept false while the finger moves, so a late onStart or onCancel still
                    // treats the finger as down.
                    isCancel = false;
                    // getY is relative to the button, so a negative value means above its top
                    // edge.
                    if ((videoStatus == VIDEO_STATUS_RECORDING || videoStatus == VIDEO_STATUS_START) && isCancel(event.getY())) {
                        updateVideoStatus(VIDEO_STATUS_BEFORE_CANCEL);
                        return true;
                    }
                    // Moving back down returns to START or RECORDING by the elapsed time, for
                    // example START at 600 ms and RECORDING at 1500 ms. Re-entering START resets
                    // startTime and re-adds the timer, so both the 1000 ms window and the 10000 ms
                    // countdown restart.
                    if (videoStatus == VIDEO_STATUS_BEFORE_CANCEL && isCancel(event.getY()) == false) {
                        int interval = (int) (System.currentTimeMillis() - startTime);
                        if (videoStatus == VIDEO_STATUS_BEFORE_CANCEL && interval <= TIME_STOP_TO_CANCEL) {
                            updateVideoStatus(VIDEO_STATUS_START);
                        } else if (videoStatus == VIDEO_STATUS_BEFORE_CANCEL && interval > TIME_STOP_TO_CANCEL) {
                            updateVideoStatus(VIDEO_STATUS_RECORDING);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    isCancel = true;//touch up, a pending start is cancelled
                    // RECORDING stops the clip, while START and BEFORE_CANCEL cancel it;
                    // START_WAITING is left to onStart, which sees isCancel true and cancels then.
                    if (videoStatus == VIDEO_STATUS_RECORDING) {
                        MessageTransferManager.getInstance().stopRecordVideo();
                    } else if (videoStatus == VIDEO_STATUS_BEFORE_CANCEL || videoStatus == VIDEO_STATUS_START) {
                        MessageTransferManager.getInstance().cancelRecordVideo();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isCancel = true;
                    // Unlike ACTION_UP, a cancelled gesture discards the clip even in RECORDING.
                    if (videoStatus == VIDEO_STATUS_RECORDING || videoStatus == VIDEO_STATUS_START || videoStatus == VIDEO_STATUS_BEFORE_CANCEL) {
                        MessageTransferManager.getInstance().cancelRecordVideo();
                    }
                    break;
                default:
                    break;
            }
            // Every event is consumed, so the button gets the whole gesture.
            return true;
        }
    };

    /**
     * update video status.
     */
    @SuppressWarnings("deprecation")
    public void updateVideoStatus(int status) {
        // The value is stored before the switch; START_WAITING has no case, so it changes only
        // videoStatus.
        videoStatus = status;
        switch (videoStatus) {
            case VIDEO_STATUS_PREVIEW:
                deleteTimer(TIMER_TIME_UPDATE_PROGRESS);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                rlRecord.setVisibility(View.VISIBLE);
                tvRecordRemind.setVisibility(View.GONE);
                break;
            case VIDEO_STATUS_START:
                // Each entry into START re-adds the timer and resets startTime.
                addTimer(TIMER_TIME_UPDATE_PROGRESS, TIME_UPDATE_PROGRESS, true);
                startTime = System.currentTimeMillis();
                tvRecordRemind.setVisibility(View.VISIBLE);
                tvRecordRemind.setText(R.string.video_record_do_not_release_finger);
                tvRecordRemind.setBackgroundColor(getResources().getColor(R.color.video_record_remind_cancel_background));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressDrawable(drawableNormal);
                rlRecord.setVisibility(View.VISIBLE);
                break;
            // RECORDING leaves the timer and startTime alone, so the countdown continues from
            // START.
            case VIDEO_STATUS_RECORDING:
                tvRecordRemind.setVisibility(View.VISIBLE);
                tvRecordRemind.setText(R.string.video_record_move_to_cancel);
                tvRecordRemind.setBackgroundColor(getResources().getColor(R.color.main_blue));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressDrawable(drawableNormal);
                rlRecord.setVisibility(View.VISIBLE);
                break;
            case VIDEO_STATUS_COMPLETE:
                deleteTimer(TIMER_TIME_UPDATE_PROGRESS);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                rlRecord.setVisibility(View.VISIBLE);
                tvRecordRemind.setVisibility(View.GONE);
                break;
            case VIDEO_STATUS_BEFORE_CANCEL:
                tvRecordRemind.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressDrawable(drawableRemind);
                tvRecordRemind.setText(R.string.video_record_release_to_cancel);
                tvRecordRemind.setBackgroundColor(getResources().getColor(R.color.video_record_remind_cancel_background));
                // INVISIBLE rather than GONE keeps the button layout's space.
                rlRecord.setVisibility(View.INVISIBLE);
                break;
            case VIDEO_STATUS_ERROR:
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                rlRecord.setVisibility(View.VISIBLE);
                deleteTimer(TIMER_TIME_UPDATE_PROGRESS);
                tvRecordRemind.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * definition the action is cancel by:
     *   the point y < -1/10 of screen height.
     */
    private boolean isCancel(float curY) {
        boolean ret = false;
        int screenH = PhoneHelper.getPhoneHeight(this);
        // Integer division: a 1920 px screen gives 192, so a y of -200 counts as cancel and -150
        // does not.
        int distance = screenH / 10;
        if (curY < -distance) {
            ret = true;
        }
        return ret;
    }

    @Override
    public void onTimer(int id) {
        switch (id) {
            case TIMER_TIME_UPDATE_PROGRESS:
                // Milliseconds since startTime was last set.
                int timeRecorded = (int) (System.currentTimeMillis() - startTime);
                // Checked first, so at 1000 ms or more in START the bar is set, here to 9000 at
                // 1000 ms, and the status moves to RECORDING.
                if (timeRecorded >= TIME_STOP_TO_CANCEL && (videoStatus == VIDEO_STATUS_START)) {//在松手即能取消过程中,计时时间
                    progressBar.setProgress(TIME_OUT_TO_SEND - timeRecorded);
                    updateVideoStatus(VIDEO_STATUS_RECORDING);
                } else if (timeRecorded <= TIME_OUT_TO_SEND) {
                    progressBar.setProgress(TIME_OUT_TO_SEND - timeRecorded);
                } else {
                    // Past the limit, for example at 10040 ms, the bar is set to its maximum, the
                    // timer removed and the recording stopped.
                    progressBar.setProgress(TIME_OUT_TO_SEND);
                    deleteTimer(TIMER_TIME_UPDATE_PROGRESS);
                    MessageTransferManager.getInstance().stopRecordVideo();
                    updateVideoStatus(VIDEO_STATUS_COMPLETE);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always cancels an active recording, releases the recorder and
        // finishes.
        if (videoStatus == VIDEO_STATUS_RECORDING || videoStatus == VIDEO_STATUS_START || videoStatus == VIDEO_STATUS_BEFORE_CANCEL) {
            MessageTransferManager.getInstance().cancelRecordVideo();// 点击其它，取消本次拍摄
        }
        MessageTransferManager.getInstance().releaseRecorder();
        finish();
    }
}
