/*
 * A full-size overlay that asks whether to play video over mobile data. It inflates its layout and
 * shows a default prompt saying the connection is not Wi-Fi. A click on its button is forwarded to
 * the registered OnProceedClickListener. It consumes every touch, so views beneath it get none
 * while it is shown.
 */
package com.dianping.videoview.widget.video.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class CellularReminderView extends FrameLayout {

    static {
        b.a("b06630567b4f9a5abfac82ca291f329f");
    }

    protected TextView mText;
    protected TextView mBtn;

    public interface OnProceedClickListener {
        void onProceed();
    }


    /**
     * Stays null until setOnProceedListener is called; a click with no listener does nothing.
     */
    protected OnProceedClickListener proceedListener;

    public CellularReminderView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CellularReminderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CellularReminderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor, so a subclass override runs before that subclass's own field
     * initializers.
     */
    protected void initView() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(b.a(R.layout.cellular_reminder_layout), this, true);
        mText = (TextView) findViewById(R.id.gprs_reminder_text);
        mText.setText("当前为非WIFI环境\n是否使用流量播放视频");
        mBtn = (TextView) findViewById(R.id.gprs_reminder_btn);
        mBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (proceedListener != null) {
                    proceedListener.onProceed();
                }
            }
        });
    }

    public void setReminderText(String text) {
        // mText is null only if the layout lacks that id, and then the call is a no-op.
        if (mText != null) {
            mText.setText(text);
        }
    }

    public void setReminderText(@StringRes int resId) {
        if (mText != null) {
            mText.setText(resId);
        }
    }

    /**
     * Returns true whatever the superclass decides, so taps and scrolls never pass through to
     * views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    public void setOnProceedListener(OnProceedClickListener proceedListener) {
        this.proceedListener = proceedListener;
    }
}
