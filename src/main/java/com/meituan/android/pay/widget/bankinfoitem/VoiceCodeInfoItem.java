/*
 * Voice-code variant of the SMS code input item: it inflates its own layout and shows voice-code
 * countdown and resend text on the resend button. It reuses the parent's timer flag, resend
 * button, other-factors flag and SMS observer.
 */
package com.meituan.android.pay.widget.bankinfoitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.meituan.android.pay.R;

/**
 * 语音验证码组件
 */
public class VoiceCodeInfoItem extends SMSCodeInfoItem {

    public VoiceCodeInfoItem(Context context) {
        super(context);
    }

    public VoiceCodeInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceCodeInfoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.mpay__voice_code_item, this);
    }

    @Override
    public void onTimerTick(long millis) {
        if(resendButton != null) {
            // A value of zero or more means the countdown is running, so the button shows the
            // remaining value and stays disabled. Any negative value ends it: the label is
            // restored, the button is re-enabled only if isOtherFactorsEmpty is false, and the SMS
            // observer stops.
            if(millis > -1) {
                isTimerTicking = true;
                resendButton.setText(getContext().getResources().getString(R.string.mpay__resend_voice_code_time_remaining, millis));
                resendButton.setEnabled(false);
            } else {
                isTimerTicking = false;
                resendButton.setText(R.string.mpay__resend_voice_code);
                if(! isOtherFactorsEmpty) {
                    resendButton.setEnabled(true);
                }
                smsObserver.stopContentResolver();
            }
        }

    }
}
