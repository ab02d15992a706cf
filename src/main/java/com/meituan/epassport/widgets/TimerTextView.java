/*
 * Resend-code text that counts down once per second and then becomes tappable again.
 * startCountdown shows 59 and posts a TimerTickRunnable; each run calls resumeCountdown, which
 * ticks one lower, until zero brings back the retrieve-code label. The view stays disabled while
 * it counts.
 */
package com.meituan.epassport.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

import java.util.Locale;

public class TimerTextView extends AppCompatTextView {

    private boolean finished = false;

    static {
        PaladinResources.register("2bf5792eb86d43deabe5810be96068d1");
    }

    public TimerTextView(Context context) {
        super(context);
        init();
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void startCountdown() {
        // Trace: 59 shows at once, 58 a second later and so on down to 1; about 59 seconds after
        // the start the count reaches 0 and the idle label returns.
        tick(59);
    }

    private void tick(int left) {
        // finished is set on detach and cleared on attach, so a tick or start that runs
        // while detached shows the idle state.
        if (left > 0 && !finished) {
            showCountdown(left);
            // postDelayed puts the next tick on this view's handler one second later, carrying the
            // count just shown.
            postDelayed(TimerTickRunnable.create(this, left), 1000);
        } else {
            showIdle();
        }
    }

    final void resumeCountdown(int left) {
        tick(left - 1);
    }

    private void showCountdown(int left) {
        setEnabled(false);
        // The remaining seconds are formatted into the resend-timer string resource with the
        // default locale.
        setText(String.format(
                Locale.getDefault(),
                getContext().getString(R.string.epassport_register_resend_sms_timer),
                String.valueOf(left)
        ));
    }

    private void showIdle() {
        setEnabled(true);
        setText(getContext().getString(R.string.epassport_retrieve_code));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        finished = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        finished = true;
    }
}
