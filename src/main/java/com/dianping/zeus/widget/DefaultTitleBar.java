/*
 * Supplies the bar's plain-text title: the bar gets a single-line, centred, end-ellipsized text
 * view from createTitleContentView, and that view's title accessors wrap its own text.
 */
package com.dianping.zeus.widget;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dianping.zeus.R;

import org.json.JSONObject;

/**
 * 默认的标题栏
 */
public class DefaultTitleBar extends BaseTitleBar {

    public DefaultTitleBar(Context context) {
        super(context);
    }

    public DefaultTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public DefaultTextView createTitleContentView() {
        DefaultTextView tv = new DefaultTextView(getContext());
        tv.setTextAppearance(getContext(), R.style.TitleBarTitleView);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private class DefaultTextView extends TextView implements ITitleContent {

        public DefaultTextView(Context context) {
            super(context);
        }

        @Override
        public void setTitleText(String text) {
            setText(text);
        }

        @Override
        public String getTitleText() {
            return getText().toString();
        }

        @Override
        public int getCalculatedWidth() {
            // Measures the full title as one unwrapped line with the view's current paint, so the
            // result is the width needed to show it without the ellipsis; an empty title gives 0.
            return (int)Layout.getDesiredWidth(getTitleText().toString(), getPaint());
        }

        /**
         * Plain titles take no extra parameters, so the JSON is ignored.
         */
        @Override
        public void setTitleContentParams(JSONObject paramJson) {
        }
    }
}
