package com.dianping.titans.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar button: an icon and a word; a page may hide it, and the container may watch its
 * taps (PerformClickListener) before the button does its own work.
 */
public class ComplexButton extends LinearLayout {
    /** Told of each tap on the button, before its click listener runs. */
    public interface PerformClickListener {
        void onPerformClick(View button);
    }

    public final ImageView mIv;
    public final TextView mTv;
    private PerformClickListener performClickListener;

    public ComplexButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mIv = new ImageView(context);
        mTv = new TextView(context);
        addView(mIv);
        addView(mTv);
    }

    public void setTextColor(int color) {
        mTv.setTextColor(color);
    }

    public void setPerformClickListener(PerformClickListener listener) {
        performClickListener = listener;
    }

    @Override
    public boolean performClick() {
        if (performClickListener != null) {
            performClickListener.onPerformClick(this);
        }
        return super.performClick();
    }

    /** What the button shows and does until the page sets it: a word, an icon (<= 0: none) and its tap. */
    public void setFallbackUi(String text, int iconResId, View.OnClickListener listener, boolean visible) {
        mTv.setText(text);
        if (iconResId > 0) {
            mIv.setImageResource(iconResId);
        } else {
            mIv.setImageDrawable(null);
        }
        setOnClickListener(listener);
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
