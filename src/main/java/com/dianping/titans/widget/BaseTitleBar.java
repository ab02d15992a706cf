package com.dianping.titans.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.ui.ColorTitleBarHost;
import com.dianping.titans.ui.ComplexButton;
import com.dianping.titans.ui.TitleBarHost;

import org.json.JSONObject;

/**
 * A web page's title bar: it shows the title content that a subclass creates (a plain title
 * by default), and a page may swap the whole bar for its own kind.
 */
public class BaseTitleBar extends LinearLayout implements ColorTitleBarHost {
    /** The middle of the bar: the page title, or a page's own view there. */
    public interface ITitleContent {
        void setTitleText(String title);

        String getTitleText();

        void setTitleContentParams(JSONObject params);

        int getCalculatedWidth();
    }

    /** Where the title content's own events (a tap on it) go to the page. */
    public interface OnTitleBarEventListener {
        void onEvent(JSONObject event);
    }

    public ITitleContent mTitleContent;
    /** None until a page listens to its title; then the title content's events go to it. */
    protected OnTitleBarEventListener onTitleBarEventListener;
    /** The buttons left of the title (the first is the back button) and right of it. */
    public ComplexButton mButtonLL;
    public ComplexButton mButtonLR;
    public ComplexButton mButtonRL;
    public ComplexButton mButtonRR;
    private int progressColor = 0xFFFF6633;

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
        mButtonLL = new ComplexButton(getContext());
        mButtonLR = new ComplexButton(getContext());
        mButtonRL = new ComplexButton(getContext());
        mButtonRR = new ComplexButton(getContext());
        addView(mButtonLL);
        addView(mButtonLR);
        mTitleContent = createTitleContentView();
        if (mTitleContent instanceof View) {
            // The title content sits in text_container, where a page may put its own view instead.
            FrameLayout textContainer = new FrameLayout(getContext());
            textContainer.setId(com.dianping.dppos.R.id.text_container);
            textContainer.addView((View) mTitleContent);
            addView(textContainer, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(mButtonRL);
        addView(mButtonRR);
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

    @Override
    public void setProgressColor(int color) {
        progressColor = color;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setTitleContentParams(JSONObject params) {
        if (mTitleContent != null) {
            mTitleContent.setTitleContentParams(params);
        }
    }

    @Override
    public ITitleContent getTitleContentV2() {
        return mTitleContent;
    }

    @Override
    public int getBackgroundColor() {
        return getBackground() instanceof ColorDrawable ? ((ColorDrawable) getBackground()).getColor() : 0;
    }

    @Override
    public void showTitleBar(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    /** This bar has no page-load progress view, so there is nothing to show or hide. */
    @Override
    public void showProgressBar(boolean show) {
    }

    /** The bar's height in px; -1 leaves it as it is. */
    public void setHeight(int height) {
        if (height >= 0 && getLayoutParams() != null) {
            getLayoutParams().height = height;
            requestLayout();
        }
    }

    /** The title's padding in px; -1 leaves a side as it is. */
    public void setTitlePadding(int left, int top, int right, int bottom) {
        if (mTitleContent instanceof View) {
            View title = (View) mTitleContent;
            title.setPadding(left < 0 ? title.getPaddingLeft() : left, top < 0 ? title.getPaddingTop() : top,
                    right < 0 ? title.getPaddingRight() : right, bottom < 0 ? title.getPaddingBottom() : bottom);
        }
    }

    @Override
    public void setLLButton(String text, String icon, boolean disable, View.OnClickListener listener) {
        setButton(mButtonLL, text, icon, disable, listener);
    }

    @Override
    public void setLRButton(String text, String icon, boolean disable, View.OnClickListener listener) {
        setButton(mButtonLR, text, icon, disable, listener);
    }

    @Override
    public void setRLButton(String text, String icon, boolean disable, View.OnClickListener listener) {
        setButton(mButtonRL, text, icon, disable, listener);
    }

    @Override
    public void setRRButton(String text, String icon, boolean disable, View.OnClickListener listener) {
        setButton(mButtonRR, text, icon, disable, listener);
    }

    @Override
    public void setLLButton(Bitmap icon, View.OnClickListener listener) {
        setButton(mButtonLL, icon, listener);
    }

    @Override
    public void setLRButton(Bitmap icon, View.OnClickListener listener) {
        setButton(mButtonLR, icon, listener);
    }

    @Override
    public void setRLButton(Bitmap icon, View.OnClickListener listener) {
        setButton(mButtonRL, icon, listener);
    }

    @Override
    public void setRRButton(Bitmap icon, View.OnClickListener listener) {
        setButton(mButtonRR, icon, listener);
    }

    /** A word (an icon name is not drawn here); a disabled button is hidden. */
    private static void setButton(ComplexButton button, String text, String icon, boolean disable,
                                  View.OnClickListener listener) {
        button.setFallbackUi(text, 0, listener, !disable);
    }

    private static void setButton(ComplexButton button, Bitmap icon, View.OnClickListener listener) {
        button.setFallbackUi(null, 0, listener, true);
        button.mIv.setImageBitmap(icon);
    }

    public void performLLClick() {
        mButtonLL.performClick();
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

        /** A page's title colour ("color", from setNavigationBar). */
        @Override
        public void setTitleContentParams(JSONObject params) {
            if (params != null && params.has("color")) {
                setTextColor(params.optInt("color"));
            }
        }

        @Override
        public int getCalculatedWidth() {
            return getWidth();
        }
    }
}
