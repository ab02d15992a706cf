package com.dianping.titans.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * A web page's title bar: it shows the title content that a subclass creates (a plain title
 * by default), and a page may swap the whole bar for its own kind.
 */
public class BaseTitleBar extends LinearLayout {
    /** The middle of the bar: the page title, or a page's own view there. */
    public interface ITitleContent {
        void setTitleText(String title);

        String getTitleText();

        void setTitleContentParams(JSONObject params);

        int getCalculatedWidth();
    }

    protected ITitleContent mTitleContent;

    public BaseTitleBar(Context context) {
        this(context, null);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mTitleContent = createTitleContentView();
        if (mTitleContent instanceof View) {
            addView((View) mTitleContent, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public ITitleContent createTitleContentView() {
        return new PlainTitle(getContext());
    }

    public void setWebTitle(String title) {
        if (mTitleContent != null) {
            mTitleContent.setTitleText(title);
        }
    }

    public String getWebTitle() {
        return mTitleContent == null ? null : mTitleContent.getTitleText();
    }

    public void setTitleContentParams(JSONObject params) {
        if (mTitleContent != null) {
            mTitleContent.setTitleContentParams(params);
        }
    }

    private static class PlainTitle extends TextView implements ITitleContent {
        PlainTitle(Context context) {
            super(context);
            setTextSize(18);
            setSingleLine();
        }

        @Override
        public void setTitleText(String title) {
            setText(title);
        }

        @Override
        public String getTitleText() {
            return getText().toString();
        }

        @Override
        public void setTitleContentParams(JSONObject params) {
        }

        @Override
        public int getCalculatedWidth() {
            return getWidth();
        }
    }
}
