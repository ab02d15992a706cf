/*
 * Countdown that locks a send-code button: on each tick the button is disabled, grayed and
 * labelled with the whole seconds left, and on finish it is re-enabled, turned blue and given back
 * its plain label. The caller builds it with the total and tick interval in milliseconds and then
 * calls start().
 */
package com.dianping.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.dianping.dppos.R;

public class TimeCount extends CountDownTimer {
    Button sendCodeButton;
    Context context;

    public TimeCount(long millisInFuture, long countDownInterval, Button sendCodeButton, Context context) {
        super(millisInFuture, countDownInterval);
        this.sendCodeButton = sendCodeButton;
        this.context = context;
    }

    @Override
    public void onFinish() { // 计时完毕时触发
        sendCodeButton.setTextColor(context.getResources().getColor(R.color.text_color_blue));
        sendCodeButton.setText("发送验证码");
        sendCodeButton.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) { // 计时过程显示
        sendCodeButton.setClickable(false);
        sendCodeButton.setTextColor(context.getResources().getColor(com.dianping.zeus.R.color.light_gray));
        // Integer division drops the fraction, so 59,500 ms left shows 59 and anything under 1,000
        // ms shows 0.
        sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
    }
}
