/*
 * Helpers for the SMS verification-code step of sign-up. countdownMsgCode disables the request
 * button and runs a once-a-second countdown on it until it can be pressed again. hideSoftInput
 * drops focus from a field and closes the keyboard.
 */
package com.meituan.epassport.modules.signup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.utils.StringUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class SignUpUtils {

    static {
        b.a("c08bbc710a4fe00f1a8d3eeed76668af");
    }

    /**
     * 获取短信验证码后, 倒计时
     */
    public static void countdownMsgCode(final Button btnRequest) {
        // The button is disabled at once and only re-enabled by the subscriber when the countdown
        // reaches 0.
        btnRequest.setText(R.string.epassport_retrieve_code_send);
        btnRequest.setEnabled(false);
        // First tick comes after 2 seconds, then one per second; tick s maps to 60 - s, so s=0
        // shows 60 and s=60 shows 0.
        final Subscription subscription = Observable.interval(2, 1, TimeUnit.SECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long s) {
                        return 60 - s.intValue();
                    }
                })
                .takeUntil(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer s) {
                        return s == 0;
                    }
                })
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        btnRequest.setText(String.format(Locale.getDefault(), StringUtils.getString(R.string.epassport_timer_retry), integer));
                        // At 0 the countdown text just set is replaced by the original label.
                        if (integer == 0) {
                            btnRequest.setText(R.string.epassport_retrieve_code);
                            btnRequest.setEnabled(true);
                        }
                    }
                });
        // Stops the timer once the button leaves the window, so it no longer updates a detached
        // view.
        btnRequest.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                subscription.unsubscribe();
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }

    public static void hideSoftInput(Context context, EditText editText) {
        // Clearing focus first keeps the field from reopening the keyboard; the window token
        // identifies which window's input to hide.
        editText.clearFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
