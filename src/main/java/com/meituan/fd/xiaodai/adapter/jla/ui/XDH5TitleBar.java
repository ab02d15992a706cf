/*
 * Title bar for the web container that replaces the base bar's title area with XDKNBTitle, a frame
 * inflated from a layout holding one TextView. The base class calls createTitleContentView, and
 * the returned content then shows text titles, hides the text when an image title is set, and
 * reports how wide the text draws.
 */
package com.meituan.fd.xiaodai.adapter.jla.ui;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.titans.widget.BaseTitleBar;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

/**
 * KNB标题
 */
public class XDH5TitleBar extends BaseTitleBar {
    private XDKNBTitle xdknbTitle;

    static {
        b.a("bdef445d1dba69de0476ddd49967c5c7");
    }

    public XDH5TitleBar(Context context) {
        super(context);
    }

    public XDH5TitleBar(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public ITitleContent createTitleContentView() {
        xdknbTitle = new XDKNBTitle(getContext());
        return xdknbTitle;
    }

    private static class XDKNBTitle extends FrameLayout implements ITitleContent {

        private View rootView;
        private TextView titleText;

        public XDKNBTitle(Context context) {
            super(context);
            // The frame takes the full width, and its height wraps the inflated title.
            this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // With a non-null root, inflate attaches the layout to this frame and returns the
            // frame, so rootView is this view itself.
            rootView = LayoutInflater.from(context).inflate(b.a(R.layout.xiaodai_jla_adapter_h5_title_bar), this);
            titleText = rootView.findViewById(R.id.knb_title_text);
        }

        /**
         * 设置标题（显示）
         */
        @Override
        public void setTitleText(String title) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }

        /**
         * 获取标题
         */
        @Override
        public String getTitleText() {
            return titleText.getText().toString();
        }

        @Override
        public int getCalculatedWidth() {
            // Measures the current text with the TextView's paint and truncates the float width to
            // an int. An empty title gives 0.
            return (int) Layout.getDesiredWidth(getTitleText(), titleText.getPaint());
        }

        /**
         * 设置图片标题时隐藏文字标题
         */
        public void setTitleImg(String imgTitle) {
            // The image argument is not read; only the text visibility changes.
            titleText.setVisibility(View.GONE);
        }

        @Override
        public void setTitleContentParams(JSONObject jsonObject) {

        }
    }

}
