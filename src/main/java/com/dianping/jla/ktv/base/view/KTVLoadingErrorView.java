/*
 * Error panel with a message line and a retry button. Both views are looked up after inflation
 * from child ids. Setters hide either view when given empty text, and a retry click is forwarded
 * to the current listener.
 */
package com.dianping.jla.ktv.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class KTVLoadingErrorView extends LinearLayout {

    private TextView mErrorMsgView;
    private TextView mRetryView;
    private OnRetryListener mOnRetryListener;

    static {
        b.a("987e973cdca039cdac55f2a212ffc3b1");
    }
    
    public KTVLoadingErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the attribute-set constructor exists, so this view is created by inflation, and
        // these child ids must be present in its layout.
        mErrorMsgView = (TextView) findViewById(R.id.error_msg);
        mRetryView = (TextView) findViewById(R.id.retry);
        mRetryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be set or replaced after
                // inflation; with no listener a click does nothing.
                if (mOnRetryListener != null) {
                    mOnRetryListener.onRetry();
                }
            }
        });
    }
    
    public void setErrorMessage(String errorMessage) {
        // Null or empty text hides the message line instead of showing a blank row.
        if (TextUtils.isEmpty(errorMessage)) {
            mErrorMsgView.setVisibility(GONE);
        } else {
            mErrorMsgView.setText(errorMessage);
            mErrorMsgView.setVisibility(VISIBLE);
        }
    }
    
    public void setRetryText(String retryText) {
        // Null or empty text likewise removes the retry button.
        if (TextUtils.isEmpty(retryText)) {
            mRetryView.setVisibility(GONE);
        } else {
            mRetryView.setText(retryText);
            mRetryView.setVisibility(VISIBLE);
        }
    }
    
    public void setOnRetryListener(OnRetryListener retryListener) {
        mOnRetryListener = retryListener;
    }
    
    public interface OnRetryListener {
        public void onRetry();
    }

}
