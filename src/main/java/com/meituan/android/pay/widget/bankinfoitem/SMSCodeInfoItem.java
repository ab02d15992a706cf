package com.meituan.android.pay.widget.bankinfoitem;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.meituan.android.pay.R;
import com.meituan.android.paycommon.lib.paypassword.SmsObserver;

/**
 * A texted code's row: the code (filled in from the SMS when one arrives) and a resend button that
 * asks the listener to send a code to the URL in its tag; the page counts the resend time down
 * through onTimerTick.
 */
public class SMSCodeInfoItem extends SimpleBankInfoItem {

    public interface SendCodeListener {
        void sendVerifyCode(String url);
    }

    protected Button resendButton;
    protected boolean isTimerTicking;
    protected boolean isOtherFactorsEmpty;
    protected SmsObserver smsObserver;
    private SendCodeListener sendCodeListener;

    public SMSCodeInfoItem(Context context) {
        super(context);
        initCode(context);
    }

    public SMSCodeInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCode(context);
    }

    public SMSCodeInfoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCode(context);
    }

    private void initCode(Context context) {
        resendButton = (Button) findViewById(R.id.resend_button);
        resendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendCodeListener != null) {
                    sendCodeListener.sendVerifyCode((String) v.getTag());
                }
            }
        });
        smsObserver = new SmsObserver(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SmsObserver.HANDLEWHAT) {
                    contentEditText.setText((String) msg.obj);
                }
            }
        }, context);
    }

    @Override
    protected View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.mpay__sms_code_item, this);
    }

    public void setSMSCodeListener(SendCodeListener listener) {
        this.sendCodeListener = listener;
    }

    public void setResendButtonTag(String url) {
        resendButton.setTag(url);
    }

    public SmsObserver getSmsObserver() {
        return smsObserver;
    }

    public void clearSMSCode() {
        contentEditText.setText("");
    }

    /** The resend button works only while the other fields are filled and no countdown runs. */
    public void setResendButtonState(boolean isOtherFactorsEmpty) {
        this.isOtherFactorsEmpty = isOtherFactorsEmpty;
        if (!isTimerTicking) {
            resendButton.setEnabled(!isOtherFactorsEmpty);
        }
    }

    /** Seconds left before a code may be sent again; -1 when the countdown is over. */
    public void onTimerTick(long millis) {
        if (resendButton != null) {
            if (millis > -1) {
                isTimerTicking = true;
                resendButton.setText(getContext().getResources().getString(R.string.mpay__resend_code_time_remaining, millis));
                resendButton.setEnabled(false);
            } else {
                isTimerTicking = false;
                resendButton.setText(R.string.mpay__resend_code);
                if (!isOtherFactorsEmpty) {
                    resendButton.setEnabled(true);
                }
                smsObserver.stopContentResolver();
            }
        }
    }
}
