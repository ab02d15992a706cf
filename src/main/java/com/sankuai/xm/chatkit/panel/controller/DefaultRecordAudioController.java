/*
 * Drives the press-to-talk recording UI from touch events on the record view's layout. A press
 * starts recording and, 200 ms later, shows the popup in its "prepare" look. The recorder then
 * reports back through RecordNotifier: on start, the volume view appears, a timeout is scheduled
 * at the maximum duration, and a last-seconds countdown begins. Releasing above the button
 * cancels, releasing elsewhere stops, and moving shows either the cancel or the volume layout.
 * Every timer runs on one main-looper handler and is cleared by resumeInitState; onAttached must
 * have looked up the views before touches or notifications arrive.
 */
package com.sankuai.xm.chatkit.panel.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.RecordAudioController;
import com.sankuai.xm.chatkit.panel.RecordPopWindow;

/**
 * <p/>
 * 默认版本的录音交互逻辑控制器
 * <p/>
 */
public class DefaultRecordAudioController extends RecordAudioController {

    /**
     * Hooks that let the host start, stop or discard the actual recorder in step with the gesture.
     */
    public interface Callback {
        void onStartRecord(DefaultRecordAudioController controller);

        void onStopRecord(DefaultRecordAudioController controller);

        void onCancelRecord(DefaultRecordAudioController controller);

        void onRecordTimeout(DefaultRecordAudioController controller);
    }

    /**
     * Used by the recorder to report its progress back into this controller; get it from
     * getRecordNotifier.
     */
    public interface RecordNotifier {
        void notifyRecordResourceStart();

        void notifyRecordResourceFinished();

        void notifyRecordResourceError();

        void notifyChangeAmplitude(int amp);
    }

    /**
     * Length in seconds of the countdown shown before the limit; 0 or less disables it.
     */
    private int mCountdownTipSecond = 10;
    /**
     * Recording limit in seconds, 180 by default.
     */
    private int mMaxSecondDuration = 3 * 60;
    private RecordPopWindow mRecordPopWindow;
    private View mWarnLayout;
    private View mVolumeLayout;
    private View mCancelLayout;
    private ImageView mVolumnView;
    private TextView mWarnTipsView;
    private TextView mPrepareView;
    private Callback mCallback;
    private RecordNotifier mNotifier;
    /**
     * Bound to the main looper so every delayed runnable touches views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public DefaultRecordAudioController(Context context, RecordPopWindow recordPopWindow) {
        super(context);
        mRecordPopWindow = recordPopWindow;
        // Every notifier method does nothing without a popup window. Because they update views
        // directly, they are meant to be called on the main thread.
        mNotifier = new RecordNotifier() {

            @Override
            public void notifyRecordResourceStart() {
                if (mRecordPopWindow != null) {
                    onRecordResourceStartNotify();
                }
            }

            @Override
            public void notifyRecordResourceFinished() {
                if (mRecordPopWindow != null) {
                    onRecordResourceFinishedNotify();
                }
            }

            @Override
            public void notifyRecordResourceError() {
                if (mRecordPopWindow != null) {
                    onRecordResourceErrorNotify();
                }
            }

            @Override
            public void notifyChangeAmplitude(int amp) {
                if (mRecordPopWindow != null) {
                    onChangedAmplitude(amp);
                }
            }
        };
    }

    public RecordNotifier getRecordNotifier() {
        return mNotifier;
    }

    public DefaultRecordAudioController setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * The countdown begins (max minus this value) seconds into the recording. With the defaults
     * that is 180 - 10 = 170 s.
     */
    public DefaultRecordAudioController setCountdownTip(int second) {
        mCountdownTipSecond = second;
        return this;
    }

    /**
     * Zero or negative durations are ignored, so the previous limit stays in effect.
     */
    public DefaultRecordAudioController setMaxSecondDuration(int duration) {
        if (duration > 0) {
            mMaxSecondDuration = duration;
        }
        return this;
    }

    /**
     * Returns false without a popup or when the record view is hidden, leaving the event
     * unconsumed.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (isValid()) {
            return onTouchEvent(event);
        }
        return false;
    }

    public boolean isValid() {
        return mRecordPopWindow != null && getRecordView().isVisible();
    }

    @Override
    protected void onAttached() {
        if (mRecordPopWindow != null) {
            mWarnLayout = findViewById(R.id.record_warn);
            mVolumeLayout = findViewById(R.id.record_volume);
            mCancelLayout = findViewById(R.id.record_cancel);

            mVolumnView = (ImageView) findViewById(R.id.volume);
            mWarnTipsView = (TextView) findViewById(R.id.warn_tips);
            mPrepareView = (TextView) findViewById(R.id.prepare);

            mRemainTimeTip = new RemainTimeTip();

            resumeInitState();
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable on this handler, including the countdown's
        // own reposting.
        mHandler.removeCallbacksAndMessages(null);
        if (mRemainTimeTip != null) {
            mRemainTimeTip.stop();
        }
    }

    private View findViewById(int res) {
        return mRecordPopWindow.findViewById(res);
    }

    /**
     * Acts only if the user is still pressing; a release before the recorder started has already
     * cleared the selected state. The pending prepare runnable is removed so it cannot overwrite
     * the volume layout shown here.
     */
    private void onRecordResourceStartNotify() {
        if (getRecordView().isSelected()) {
            mHandler.removeCallbacks(mPrepareRunnable);

            mRecordPopWindow.show();
            mVolumeLayout.setVisibility(View.VISIBLE);
            mPrepareView.setVisibility(View.GONE);
            mWarnTipsView.setVisibility(View.VISIBLE);
            mVolumnView.setVisibility(View.VISIBLE);
            mWarnLayout.setVisibility(View.GONE);
            mCancelLayout.setVisibility(View.GONE);

            // Defaults give 180 * 1000 = 180000 ms until the timeout warning.
            mHandler.postDelayed(mTimeoutRunnable, mMaxSecondDuration * 1000);

            // Builds the countdown helper lazily in case onAttached has not done so.
            if (mRemainTimeTip == null) {
                mRemainTimeTip = new RemainTimeTip();
            }
            mRemainTimeTip.start();
        }
    }

    private void onRecordResourceFinishedNotify() {
        resumeInitState();
    }

    private void onRecordResourceErrorNotify() {
        resumeInitState();
    }

    /**
     * Common reset for stop, cancel, timeout and recorder finish or error. It drops all pending
     * runnables, hides the popup and countdown, and clears the pressed state.
     */
    private void resumeInitState() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.removeCallbacks(mTimeoutResetRunnable);
        mHandler.removeCallbacks(mPrepareRunnable);

        mRecordPopWindow.hide();

        if (mRemainTimeTip != null) {
            mRemainTimeTip.stop();
        }

        mWarnLayout.setVisibility(View.GONE);
        mCancelLayout.setVisibility(View.GONE);

        getRecordView().setSelected(false);
    }

    /**
     * Uses the amplitude directly as the drawable level, and only while the volume icon is on
     * screen.
     */
    private void onChangedAmplitude(int amp) {
        if (mVolumnView.isShown()) {
            mVolumnView.setImageLevel(amp);
        }
    }

    /**
     * Compares raw screen coordinates with the top-left corner of the record layout. For example,
     * with the layout top at y = 1500, a release at rawY 1400 cancels and one at 1550 stops. A
     * press only counts when it is right of and below that corner.
     */
    private boolean onTouchEvent(MotionEvent event) {
        int[] tmp = new int[2];
        getRecordView().getRecordLayout().getLocationOnScreen(tmp);
        int btn_X = tmp[0];
        int btn_Y = tmp[1];
        if (event.getAction() == MotionEvent.ACTION_DOWN && !getRecordView().isSelected()) {
            if (event.getRawX() > btn_X && event.getRawY() > btn_Y) {
                startRecord();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && getRecordView().isSelected()) {
            // 在界面上方
            if (event.getRawY() < btn_Y) {
                cancelRecord();
                return true;
            } else {
                stopRecord();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && getRecordView().isSelected()) {
            cancelRecord();
            return true;
        }

        // 是否在action_down后
        if (getRecordView().isSelected()) {
            // 在界面上方
            if (event.getRawY() < btn_Y) {
                mWarnLayout.setVisibility(View.GONE);
                mVolumeLayout.setVisibility(View.GONE);
                mCancelLayout.setVisibility(View.VISIBLE);
            } else {
                mWarnLayout.setVisibility(View.GONE);
                mCancelLayout.setVisibility(View.GONE);
                mVolumeLayout.setVisibility(View.VISIBLE);
            }
        }

        // Once valid, the controller consumes every event, including presses outside the button.
        return true;
    }

    /**
     * The selected flag is set at once, so a release within 200 ms takes the stop path. That path
     * removes the prepare runnable before it runs.
     */
    private void startRecord() {
        mHandler.postDelayed(mPrepareRunnable, 200);
        getRecordView().setSelected(true);
        if (mCallback != null) {
            mCallback.onStartRecord(this);
        }
    }

    /**
     * Resets the UI first, then tells the host to finish the recording.
     */
    private void stopRecord() {
        resumeInitState();
        if (mCallback != null) {
            mCallback.onStopRecord(this);
        }
    }

    /**
     * Same reset as stopRecord, but the host is told to discard the recording.
     */
    private void cancelRecord() {
        resumeInitState();
        if (mCallback != null) {
            mCallback.onCancelRecord(this);
        }
    }

    /**
     * Fires at the maximum duration. It shows the too-long warning, disables the record layout,
     * stops the countdown, and resets one second later.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mVolumeLayout.setVisibility(View.GONE);
            mCancelLayout.setVisibility(View.GONE);
            mWarnLayout.setVisibility(View.VISIBLE);
            mWarnTipsView.setText(R.string.xmui_voice_recording_too_long);
            getRecordView().getRecordLayout().setEnabled(false);
            if (mRemainTimeTip != null) {
                mRemainTimeTip.stop();
            }
            mHandler.postDelayed(mTimeoutResetRunnable, 1000);
        }
    };

    /**
     * Resets the UI first, then tells the host the recording hit its limit.
     */
    private Runnable mTimeoutResetRunnable = new Runnable() {
        @Override
        public void run() {
            resumeInitState();
            if (mCallback != null) {
                mCallback.onRecordTimeout(DefaultRecordAudioController.this);

            }
        }
    };

    /**
     * Shows the popup with the prepare text while the volume icon and tips stay hidden, until the
     * recorder reports that it has started.
     */
    private Runnable mPrepareRunnable = new Runnable() {

        @Override
        public void run() {
            log("prepare");
            mRecordPopWindow.show();
            getRecordView().setSelected(true);
            mVolumeLayout.setVisibility(View.VISIBLE);
            mPrepareView.setVisibility(View.VISIBLE);
            mWarnTipsView.setVisibility(View.GONE);
            mVolumnView.setVisibility(View.GONE);
            mWarnLayout.setVisibility(View.GONE);
            mCancelLayout.setVisibility(View.GONE);
        }
    };

    private RemainTimeTip mRemainTimeTip;

    /**
     * Countdown for the last seconds of a recording. Once due, each run shows the current count,
     * decrements it and reposts itself one second later. With defaults it shows 10, 9, … from 170
     * s until the timeout stops it.
     */
    private class RemainTimeTip implements Runnable {
        private boolean mStarted;
        private int mCountDown;
        private View mRemainTipView;
        private TextView mRemainTimeView;

        RemainTimeTip() {
            mRemainTipView = findViewById(R.id.remain_time_tip);
            mRemainTimeView = (TextView) findViewById(R.id.remain_time);
        }

        /**
         * Does nothing unless started. Otherwise it cancels the reposting, restores the count,
         * shows the volume icon again and hides the countdown views.
         */
        void stop() {
            if (mStarted) {
                mStarted = false;

                mHandler.removeCallbacks(this);
                mCountDown = mCountdownTipSecond;
                mVolumnView.setVisibility(View.VISIBLE);
                mRemainTipView.setVisibility(View.GONE);
                mRemainTimeView.setVisibility(View.GONE);
            }
        }

        /**
         * Restarting stops any running countdown first. A countdown length of zero or less leaves
         * it unstarted.
         */
        void start() {
            if (mStarted) {
                stop();
            }
            if (mCountdownTipSecond > 0) {
                mStarted = true;
                mCountDown = mCountdownTipSecond;
                mHandler.postDelayed(this, (mMaxSecondDuration - mCountdownTipSecond) * 1000);
            }
        }

        @Override
        public void run() {
            if (mVolumnView.getVisibility() != View.GONE) {
                mVolumnView.setVisibility(View.GONE);
            }
            if (mRemainTipView.getVisibility() != View.VISIBLE) {
                mRemainTipView.setVisibility(View.VISIBLE);
            }
            if (mRemainTimeView.getVisibility() != View.VISIBLE) {
                mRemainTimeView.setVisibility(View.VISIBLE);
            }
            mRemainTimeView.setText(String.valueOf(mCountDown));
            --mCountDown;
            mHandler.postDelayed(this, 1000);
        }
    }

}
