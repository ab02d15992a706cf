/*
 * Error panel with a message and a retry text. Both views are found by id in onFinishInflate, so
 * the setters work only after inflation. Each setter hides its view for null or empty text and
 * shows it otherwise. A click on the retry text is passed to whatever listener is set at that
 * moment.
 */
package com.dianping.ktv.base.view;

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
        b.a("96a502a60582a5eb183ebbe01680784d");
    }

    /**
     * Only the constructor that takes an attribute set is provided.
     */
    public KTVLoadingErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mErrorMsgView = (TextView) findViewById(R.id.error_msg);
        mRetryView = (TextView) findViewById(R.id.retry);
        // The listener is read on each click, so it may be set or replaced after inflation; with
        // none set, clicks do nothing.
        mRetryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRetryListener != null) {
                    mOnRetryListener.onRetry();
                }
            }
        });
    }

    public void setErrorMessage(String text) {
        if (TextUtils.isEmpty(text)) {
            mErrorMsgView.setVisibility(GONE);
        } else {
            mErrorMsgView.setText(text);
            mErrorMsgView.setVisibility(VISIBLE);
        }
    }

    public void setRetryText(String text) {
        if (TextUtils.isEmpty(text)) {
            mRetryView.setVisibility(GONE);
        } else {
            mRetryView.setText(text);
            mRetryView.setVisibility(VISIBLE);
        }
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
