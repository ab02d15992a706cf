/*
 * Provides a title bar whose title area is a centred horizontal row holding a text view for the
 * title followed by a down-arrow image. createTitleContentView returns that row, and the title
 * text is set and read through its ITitleContent methods.
 */
package com.dianping.web.zeus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.zeus.widget.BaseTitleBar;

import org.json.JSONObject;

public class MenuTitleBar extends BaseTitleBar {
    public MenuTitleBar(final Context context) {
        super(context);
    }

    public MenuTitleBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public DefaultTextView createTitleContentView() {
        DefaultTextView tv = new DefaultTextView(getContext());
        return tv;
    }

    /**
     * Title content with the text and the image side by side, both centred.
     */
    private class DefaultTextView extends LinearLayout implements ITitleContent {
        TextView tv;
        ImageView iv;

        public DefaultTextView(Context context) {
            super(context);
            initView(context);
        }

        void initView(Context context) {
            tv = new TextView(context);
            iv = new ImageView(context);

            // Size is in scaled pixels, the unit setTextSize uses for a plain number.
            tv.setTextSize(18);
            iv.setImageResource(R.drawable.ic_arrow_down_black);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            addView(tv);
            addView(iv);
        }

        /**
         * Replaces the arrow with another drawable resource.
         */
        public void setIvRes(int res) {
            iv.setImageResource(res);
        }

        /**
         * The parameters are left unused.
         */
        @Override
        public void setTitleContentParams(JSONObject paramJson) {

        }

        @Override
        public void setTitleText(String text) {
            tv.setText(text);
        }

        @Override
        public String getTitleText() {
            return tv.getText().toString();
        }

        @Override
        public int getCalculatedWidth() {
            return getWidth();
        }

    }

}
