/*
 * Countdown that locks a send-code button while it runs. Each tick disables the button, greys its
 * text and shows the remaining seconds. When time runs out, the button turns blue again, reads
 * 发送验证码 and becomes clickable.
 */
package com.dianping.merchant.t.bill;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 * 倒计时
 */

public class TimeCount extends CountDownTimer {
    Button sendCodeButton;
    Context context;

    static {
        b.a("1082dec5666bc00dc02768da4d100dc8");
    }

    public TimeCount(long millisInFuture, long countDownInterval, Button sendCodeButton, Context context) {
        super(millisInFuture, countDownInterval);
        this.sendCodeButton = sendCodeButton;
        this.context = context;
    }

    @Override
    public void onFinish() {
        sendCodeButton.setTextColor(context.getResources().getColor(R.color.text_color_blue));
        sendCodeButton.setText("发送验证码");
        sendCodeButton.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        sendCodeButton.setClickable(false);
        sendCodeButton.setTextColor(context.getResources().getColor(R.color.light_gray));
        // Integer division truncates, so 59500 ms left shows as (59).
        sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
    }
}
