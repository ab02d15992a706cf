/*
 * Helpers for the deprecated sign-up screen. One is a countdown that locks an SMS-code button and
 * relabels it once a second until it reaches zero; the other hides the soft keyboard for an edit
 * text. startCountdown ties its RxJava subscription to the button's window attachment, so
 * detaching the button stops the timer. The class keeps no state between calls.
 */
package com.meituan.epassport.modules.signup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.utils.StringUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

@Deprecated
public class SignUpHelper {

    static {
        PaladinResources.record("c08bbc710a4fe00f1a8d3eeed76668af");
    }

    /**
     * Disables the button before the timer starts, so a second tap can't start a second countdown.
     * Only the tick that reaches zero re-enables it.
     */
    public static void startCountdown(final Button mobileCaptchabtn) {
        mobileCaptchabtn.setText(R.string.epassport_retrieve_code_send);
        mobileCaptchabtn.setEnabled(false);
        // 60秒倒计时
        final Subscription subscription = Observable.interval(2L, 1L, TimeUnit.SECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        // interval emits 0 after a 2-second delay and then counts up once a
                        // second, so the label reads 60, 59, … down to 0. Tick 0 gives 60 and tick
                        // 60 gives 0.
                        return 60 - aLong.intValue();
                    }
                })
                .takeUntil(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        // takeUntil passes the matching 0 downstream before it completes, so the
                        // subscriber still sees the final value and can restore the button.
                        return integer.intValue() == 0;
                    }
                })
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        mobileCaptchabtn.setText(String.format(Locale.getDefault(), StringUtils.getString(R.string.epassport_timer_retry), integer));
                        // At 0 the retry text set just above is at once replaced by the idle
                        // label, and the button becomes tappable again.
                        if (integer.intValue() == 0) {
                            mobileCaptchabtn.setText(R.string.epassport_retrieve_code);
                            mobileCaptchabtn.setEnabled(true);
                        }
                    }
                });
        mobileCaptchabtn.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Stops the ticks once the button leaves the window, so they no longer touch a
                // detached view. The listener then removes itself, so it runs at most once per
                // countdown.
                subscription.unsubscribe();
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }

    public static void hideKeyboard(Context context, EditText mEditText) {
        mEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs the edit text's window token, so the edit text should
        // still be attached when this is called.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
