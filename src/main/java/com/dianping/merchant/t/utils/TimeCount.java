/*
 * CountDownTimer that locks a send-code button during the countdown. Each tick makes the button
 * unclickable, turns it gray and shows the whole seconds left. Finishing turns it blue, restores
 * the "发送验证码" label and makes it clickable again. The caller must call start() on the timer.
 */
package com.dianping.merchant.t.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class TimeCount extends CountDownTimer {
	static{
		b.a("266477bb42f8467f3e50745f5a2c080f");
	}

	Button sendCodeButton;
	Context context;
	
	public TimeCount(long millisInFuture, long countDownInterval,Button button,Context context) {
		super(millisInFuture, countDownInterval);
		this.sendCodeButton = button;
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
		// Integer division floors the value, so 59500 ms left shows 59.
		sendCodeButton.setText("发送验证码("+millisUntilFinished / 1000+")");
	}

}
