/*
 * Provides a TextView that doubles as a resend button. start runs a per-second countdown that
 * disables the view and shows the seconds left. When the countdown finishes or stop is called, the
 * view is re-enabled and the default text is restored. The text color is not set by the timer;
 * onDraw picks it from the enabled state.
 */
package com.meituan.fd.xiaodai.base.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 * 带有倒计时功能的TextView <br/>
 * Use:
 * <pre>
 *            &lt;com.meituan.fd.xiaodai.base.widgets.CountDownTextView
 *            android:id="@+id/text_view"
 *            android:layout_width="match_parent"
 *            android:layout_height="wrap_content"
 *            android:text="获取验证码"
 *            android:gravity="center_vertical"
 *            android:paddingStart="@dimen/xiaodai_base_size_16"
 *            android:background="@android:color/transparent"
 *            android:textColor="@color/xiaodai_base_color_FF1F9CFF"
 *            android:enabled="true"
 *            app:defaultTextColor="@color/xiaodai_base_color_FF1F9CFF"
 *            app:countDownTextColor="@color/xiaodai_base_color_FFC6C6C7"
 *            app:defaultText="获取验证码" /&gt;
 * </pre>
 */
@Keep
public class CountDownTextView extends AppCompatTextView {

    /**
     * Default countdown length of 60 000 ms, used when the layout gives no duration attribute.
     */
    private static final int DEFAULT_TIME = 60 * 1000;

    /**
     * Only read in the constructor, where the one timer is built. Changing it afterwards has no
     * effect on that timer.
     */
    private int duration = DEFAULT_TIME; // ms

    private String defaultText;
    private int defaultTextColor;
    private int countDownTextColor;

    private TickCountDownTimer countDownTimer;

    /**
     * Set by start and cleared both by stop and by the timer's onFinish, so isRunning reports
     * false after a natural finish as well.
     */
    private boolean isRunning;

    static {
        b.a("40fdf1dfc54f1a5f7c8aaa9cc8746df3");
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // TypedArray indices follow this array's order: 0 is the countdown color, 1 is the default
        // text, 2 is the default color and 3 is the duration. The getInt, getString and getColor
        // calls below depend on that order.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {
                R.attr.countDownTextColor,
                R.attr.defaultText, R.attr.defaultTextColor,
                R.attr.duration
        });
        duration = ta.getInt(3, DEFAULT_TIME);
        defaultText = ta.getString(1);
        defaultTextColor = ta.getColor(2,
                context.getResources().getColor(R.color.xiaodai_base_color_FF1F9CFF));
        countDownTextColor = ta.getColor(0,
                context.getResources().getColor(R.color.xiaodai_base_color_FFC6C6C7));
        ta.recycle();

        // The same timer, ticking every 1000 ms, is reused by every start and stop call.
        countDownTimer = new TickCountDownTimer(duration, 1000);

        setText(defaultText);
        setTextColor(defaultTextColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The color is chosen from the enabled state at every draw. Because onTick disables the
        // view, the countdown color shows while the timer runs and the default color returns once
        // it is enabled again.
        if (isEnabled()) {
            setTextColor(defaultTextColor);
        } else {
            setTextColor(countDownTextColor);
        }
        super.onDraw(canvas);
    }

    /**
     * This method does not disable the view or change its text itself. Both happen in onTick when
     * the timer fires.
     */
    public void start() {
        isRunning = true;
        countDownTimer.start();
    }

    /**
     * Cancels the timer and applies the same reset as onFinish, so the view becomes tappable again
     * at once.
     */
    public void stop() {
        isRunning = false;
        countDownTimer.cancel();
        setEnabled(true);
        setText(defaultText);
    }

    public boolean isRunning() {
        return isRunning;
    }

    class TickCountDownTimer extends CountDownTimer {

            /**
             * @param millisInFuture    The number of millis in the future from the call
             *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
             *                          is called.
             * @param countDownInterval The interval along the way to receive
             *                          callbacks.
             */
            public TickCountDownTimer(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                setEnabled(false);
                // Integer division truncates the remaining time. For example, 59 990 ms left shows
                // "59秒后重发".
                setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                isRunning = false;
                setEnabled(true);
                setText(defaultText);
            }
    }
}
