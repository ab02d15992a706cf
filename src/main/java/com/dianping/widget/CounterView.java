/*
 * Implements a horizontal counter in which an edit field sits between an add and a subtract
 * button. Every change, whether from a tap, a held button or setCount, is made by writing text
 * into the field. The text watcher then parses that text, clamps it to the min and max, stores
 * mCount, refreshes the enabled states and notifies the listener. Holding a button starts a Timer
 * whose tasks post messages to a Handler, so the repeated steps run on the Handler's thread and go
 * through the same text path. Set the bounds before the count, since both default to 0 and clamp
 * any value to 0.
 */
package com.dianping.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dianping.android_jla_live_dppos.R;

import java.util.Timer;
import java.util.TimerTask;

public class CounterView extends LinearLayout {
    protected View mAddBtn;
    /**
     * When false, updateView disables both buttons and the field whatever the count is.
     */
    private boolean mCanChangeCount;
    private int mCount;
    protected EditText mCountView;
    private CounterViewListener mListener;
    /**
     * Both bounds start at 0 and are inclusive, and the text watcher enforces them on every text
     * change.
     */
    private int mMaxCount;
    private int mMinCount;
    /**
     * Step size applied by taps and timer ticks. It starts at 1, and changing it does not refresh
     * the view.
     */
    private int mMultiplier;
    private Handler mHandler;
    private final TextWatcher mTextWatcher;
    protected View mSubBtn;
    private Timer mTimer;

    /**
     * One instance serves both buttons and tells them apart by view id.
     */
    private class CounterViewButtonListener implements OnClickListener, OnTouchListener {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.widget_add_btn) {
                int textValue = CounterView.this.mCount + CounterView.this.mMultiplier;
                CounterView.this.mCountView.setText("" + textValue);
            } else if (id == R.id.widget_sub_btn) {
                int textValue = CounterView.this.mCount - CounterView.this.mMultiplier;
                CounterView.this.mCountView.setText("" + textValue);
            }
        }

        /**
         * Action 0 is a press, 1 a release, 3 a cancel and 2 a move. Returning false in every case
         * leaves the button's normal click handling in place, so a short tap still steps once
         * through onClick.
         */
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case 0:
                    CounterView.this.mTimer = new Timer(true);
                    if (R.id.widget_add_btn == v.getId()) {
                        // The timer waits 100 ms and then fires every 50 ms until release, cancel
                        // or a clamp at a bound stops it.
                        CounterView.this.mTimer.schedule(new CounterViewAddTask(), 100, 50);
                        return false;
                    } else if (R.id.widget_sub_btn == v.getId()) {
                        CounterView.this.mTimer.schedule(new CounterViewSubTask(), 100, 50);
                        return false;
                    } else {
                        CounterView.this.onFinishTimer();
                        return false;
                    }
                case 1:
                case 3:
                    CounterView.this.onFinishTimer();
                    return false;
                case 2:
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Timer tasks run on the timer's background thread, so they only post a message: what 1 means
     * add and what 0 means subtract, and the Handler applies the step.
     */
    private class CounterViewAddTask extends TimerTask {
        public void run() {
            Message msg = Message.obtain();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    private class CounterViewSubTask extends TimerTask {
        public void run() {
            Message msg = Message.obtain();
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
    }

    public interface CounterViewListener {
        /**
         * Receives the previous and the new clamped count, and only when they differ.
         */
        void onCountValueChanged(int i, int i2);
    }

    /**
     * Messages already queued are removed as well, so no step lands after release. When no timer
     * is running this does nothing.
     */
    private void onFinishTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public CounterView(Context context) {
        this(context, null);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCanChangeCount = true;
        this.mMultiplier = 1;
        this.mTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Text that does not parse, including an empty field, counts as 0 before clamping.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int value;
                try {
                    value = Integer.parseInt(s.toString());
                } catch (Exception e) {
                    value = 0;
                }
                int previousValue = CounterView.this.mCount;
                // Hitting a bound also stops auto-repeat. For example, with min 1 and max 10, the
                // text "12" becomes 10 and the timer is cancelled.
                if (value < CounterView.this.mMinCount) {
                    value = CounterView.this.mMinCount;
                    CounterView.this.onFinishTimer();
                } else if (value > CounterView.this.mMaxCount) {
                    value = CounterView.this.mMaxCount;
                    CounterView.this.onFinishTimer();
                }
                CounterView.this.mCount = value;
                // updateView rewrites the field when its text differs from mCount. This re-enters
                // this method with the clamped value, which then equals previousValue, so the
                // listener fires only once.
                CounterView.this.updateView();
                if (CounterView.this.mListener != null && previousValue != value) {
                    CounterView.this.mCount = value;
                    CounterView.this.mListener.onCountValueChanged(previousValue, value);
                }
            }
        };
        // Created without a Looper, so it is bound to the thread that constructs the view.
        // Messages from the timer tasks are handled there.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                CounterView counterView;
                int textValue;
                if (msg.what == 1) {
                    counterView = CounterView.this;
                    textValue = CounterView.this.mCount + CounterView.this.mMultiplier;
                    counterView.mCountView.setText("" + textValue);
                } else if (msg.what == 0) {
                    counterView = CounterView.this;
                    textValue = CounterView.this.mCount - CounterView.this.mMultiplier;
                    counterView.mCountView.setText("" + textValue);
                }
            }
        };
        setOrientation(HORIZONTAL);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.widget_counter_view_layout, this);
        this.mCountView = (EditText) findViewById(R.id.widget_edit_text);
        this.mCountView.addTextChangedListener(this.mTextWatcher);
        // Everything starts disabled, and the setters' calls to updateView enable the controls.
        this.mCountView.setEnabled(false);
        CounterViewButtonListener listener = new CounterViewButtonListener();
        this.mAddBtn = findViewById(R.id.widget_add_btn);
        this.mAddBtn.setOnClickListener(listener);
        this.mAddBtn.setOnTouchListener(listener);
        this.mAddBtn.setEnabled(false);
        this.mSubBtn = findViewById(R.id.widget_sub_btn);
        this.mSubBtn.setOnClickListener(listener);
        this.mSubBtn.setOnTouchListener(listener);
        this.mSubBtn.setEnabled(false);
    }

    /**
     * When the count can change, subtract is enabled only above the minimum and add only below the
     * maximum. The text comparison prevents an endless loop with the watcher, and setSelection
     * keeps the cursor at the end of the text.
     */
    private void updateView() {
        if (this.mCanChangeCount) {
            this.mSubBtn.setEnabled(this.mCount > this.mMinCount);
            this.mAddBtn.setEnabled(this.mCount < this.mMaxCount);
            this.mCountView.setEnabled(true);
        } else {
            this.mSubBtn.setEnabled(false);
            this.mAddBtn.setEnabled(false);
            this.mCountView.setEnabled(false);
        }
        if (!this.mCountView.getText().toString().equals(String.valueOf(this.mCount))) {
            this.mCountView.setText(String.valueOf(this.mCount));
            this.mCountView.setSelection(this.mCountView.getText().length());
        }
    }

    public void setCounterMultiplier(int multiplier) {
        this.mMultiplier = multiplier;
    }

    /**
     * Reads the field rather than mCount. Integer.valueOf throws NumberFormatException if the text
     * is not an integer.
     */
    public int getCount() {
        return Integer.valueOf(this.mCountView.getText().toString()).intValue();
    }

    /**
     * The value is clamped by the watcher against the current bounds, so calling this before
     * setMaxCount yields the old maximum.
     */
    public void setCount(int count) {
        this.mCountView.setText(String.valueOf(count));
        updateView();
    }

    public void setOnCounterViewListener(CounterViewListener counterViewListener) {
        this.mListener = counterViewListener;
    }

    public boolean isCanChangeCount() {
        return this.mCanChangeCount;
    }

    /**
     * Takes effect at once because updateView reapplies the enabled states.
     */
    public void setCanChangeCount(boolean canChangeCount) {
        this.mCanChangeCount = canChangeCount;
        updateView();
    }

    /**
     * Only the enabled states are refreshed. A count already above a new maximum stays until the
     * text changes again.
     */
    public void setMaxCount(int maxCount) {
        this.mMaxCount = maxCount;
        updateView();
    }

    public void setMinCount(int minCount) {
        this.mMinCount = minCount;
        updateView();
    }
}
