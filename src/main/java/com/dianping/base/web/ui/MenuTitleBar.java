/*
 * A BaseTitleBar whose title area is a centered horizontal row with a TextView for the title
 * followed by an ImageView showing the pull drawable. BaseTitleBar gets this content through
 * createTitleContentView, and getImageView exposes the pull image to callers.
 */
package com.dianping.base.web.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.titans.widget.BaseTitleBar;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class MenuTitleBar extends BaseTitleBar {
    static {
        b.a("37e504cc0d555c3c369daa3a5451977d");
    }

    @Override
    public ITitleContent createTitleContentView() {
        return createContent();
    }

    public MenuTitleBar(Context context) {
        super(context);
    }

    public MenuTitleBar(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Each call returns a new view, so repeated calls do not share one title view.
     */
    public TitleContentView createContent() {
        return new TitleContentView(getContext());
    }

    private class TitleContentView extends LinearLayout implements ITitleContent {
        TextView titleView;
        ImageView pullView;

        public TitleContentView(Context context) {
            super(context);
            initViews(context);
        }

        void initViews(Context context) {
            titleView = new TextView(context);
            pullView = new ImageView(context);

            // The size is in scaled pixels, the unit setTextSize uses by default.
            titleView.setTextSize(18);
            pullView.setImageResource(b.a(R.drawable.pull));

            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);

            addView(titleView);
            addView(pullView);
        }

        @Override
        public void setTitleText(String title) {
            titleView.setText(title);
        }

        @Override
        public String getTitleText() {
            return titleView.getText().toString();
        }

        @Override
        public void setTitleContentParams(JSONObject jsonObject) {
        }

        public ImageView getPullView() {
            return pullView;
        }

        @Override
        public int getCalculatedWidth() {
            // Reports the laid-out width, which is 0 before the first layout pass.
            return getWidth();
        }
    }

    public ImageView getImageView() {
        // The cast assumes mTitleContent holds the view built by createTitleContentView; any other
        // content type would throw ClassCastException.
        return ((TitleContentView) mTitleContent).getPullView();
    }
}
