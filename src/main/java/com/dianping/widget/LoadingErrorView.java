/*
 * Lays out a grey error message above an orange retry prompt, centred. The view is its own click
 * listener, so a tap anywhere on it passes this view to the LoadRetry callback. If no callback is
 * set, taps do nothing. setType stores the type, and only TYPE_FULL_SCREEN also changes the layout
 * params.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "failed to load" view of lists and pages: the error message and a tap-to-retry line. A tap
 * anywhere on it calls the LoadRetry callback.
 */
public class LoadingErrorView extends LinearLayout implements View.OnClickListener {

    /**
     * The owner implements this to reload after a failure. It receives the tapped error view.
     */
    public interface LoadRetry {
        void loadRetry(View view);
    }

    /** Type of a page-filling error view (the default is a list row). */
    public static final int TYPE_FULL_SCREEN = 2;

    private final TextView messageView;
    private final TextView retryView;
    private LoadRetry callBack;
    /**
     * Stays 0 until setType is called.
     */
    private int type;

    public LoadingErrorView(Context context) {
        this(context, null);
    }

    public LoadingErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        messageView = new TextView(context);
        // Gives the message line a fixed id so it can be looked up by id.
        messageView.setId(com.dianping.dppos.R.id.error_message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(0xFF666666);
        messageView.setText("网络不给力哦");
        addView(messageView);
        retryView = new TextView(context);
        retryView.setGravity(Gravity.CENTER);
        retryView.setTextColor(0xFFFF6633);
        retryView.setText("点击重新加载");
        addView(retryView);
        // Listening on the container rather than on retryView makes the whole padded area
        // tappable.
        setOnClickListener(this);
    }

    public void setCallBack(LoadRetry callBack) {
        this.callBack = callBack;
    }

    public void setErrorMessage(String message) {
        // Null or empty text falls back to the default message shown at construction, so the
        // message line is never blank.
        messageView.setText(message == null || message.length() == 0 ? "网络不给力哦" : message);
    }

    public CharSequence getErrorMessage() {
        return messageView.getText();
    }

    public void setType(int type) {
        this.type = type;
        if (type == TYPE_FULL_SCREEN) {
            // Replaces any layout params the view already had with match-parent LinearLayout
            // params. Other types leave the params untouched.
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public int getType() {
        return type;
    }

    @Override
    public void onClick(View v) {
        if (callBack != null) {
            callBack.loadRetry(this);
        }
    }
}
