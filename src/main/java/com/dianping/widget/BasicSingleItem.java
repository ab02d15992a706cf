/*
 * Builds the row in code as six children in a fixed order: icon, title, count, red dot, subtitle
 * and indicator. Only the subtitle has weight, so it fills the middle and keeps the indicator at
 * the end. The icon, count and dot start hidden and appear through their setters, and the title
 * can come from the layout's title attribute. Sizes are given in dp and converted through dp().
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;

/**
 * One row of a settings or menu list: an optional icon, the title, a count, the subtitle on the
 * right and an indicator (an arrow by default) at the end.
 */
public class BasicSingleItem extends LinearLayout {

    protected final ImageView iconView;
    protected final TextView titleView;
    protected final TextView countView;
    protected final TextView subTitleView;
    protected final ImageView indicatorView;
    /**
     * Shown by showRedDot; it is an 8 dp red circle after the count.
     */
    protected final View redDotView;

    public BasicSingleItem(Context context) {
        this(context, null);
    }

    public BasicSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(15);
        setPadding(pad, dp(12), pad, dp(12));
        setMinimumHeight(dp(48));
        // A background from the layout is kept; only a row without one gets white.
        if (getBackground() == null) {
            setBackgroundColor(0xFFFFFFFF);
        }

        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        // A fixed 24 dp square until setIconSize changes it.
        LayoutParams ip = new LayoutParams(dp(24), dp(24));
        ip.rightMargin = dp(10);
        addView(iconView, ip);

        titleView = new TextView(context);
        // Fixed ids let other code find the title and subtitle views by id.
        titleView.setId(R.id.item_title);
        titleView.setTextColor(0xFF222222);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        countView = new TextView(context);
        countView.setTextColor(0xFF999999);
        countView.setPadding(dp(6), 0, 0, 0);
        countView.setVisibility(GONE);
        addView(countView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        redDotView = new View(context);
        android.graphics.drawable.GradientDrawable dot = new android.graphics.drawable.GradientDrawable();
        dot.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        dot.setColor(0xFFFF3B30);
        redDotView.setBackground(dot);
        redDotView.setVisibility(GONE);
        // The local named dp does not hide the dp() method: Java keeps methods and variables
        // apart, so dp(6) still converts.
        LayoutParams dp = new LayoutParams(dp(8), dp(8));
        dp.leftMargin = dp(6);
        addView(redDotView, dp);

        subTitleView = new TextView(context);
        subTitleView.setId(R.id.item_subtitle);
        subTitleView.setTextColor(0xFF999999);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subTitleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        subTitleView.setSingleLine(true);
        // Width 0 with weight 1 lets the subtitle take all the space the other children leave;
        // being right-aligned, it sits against the indicator.
        LayoutParams sp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        sp.leftMargin = dp(10);
        addView(subTitleView, sp);

        indicatorView = new ImageView(context);
        indicatorView.setImageResource(R.drawable.item_indicator_arrow);
        LayoutParams ap = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ap.leftMargin = dp(6);
        addView(indicatorView, ap);

        // The row's title as its layout gives it (app:title).
        android.content.res.TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{R.attr.title});
        // With no title attribute, getString gives null and the title stays empty.
        titleView.setText(ta.getString(0));
        ta.recycle();
    }

    protected int dp(float dp) {
        // Truncates toward zero: 15 dp at density 1.5 is 22.5, which gives 22 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** Shows or hides the red dot after the title (a module with news). */
    public void showRedDot(boolean show) {
        redDotView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitleSize(float sp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setSubTitle(CharSequence subTitle) {
        subTitleView.setText(subTitle);
    }

    public CharSequence getSubTitle() {
        return subTitleView.getText();
    }

    public TextView getSubTitleView() {
        return subTitleView;
    }

    /** A count or short value after the title; empty hides it. */
    public void setCount(CharSequence count) {
        countView.setText(count);
        // Null or empty hides the count so it takes no room; any other text shows it.
        countView.setVisibility(count == null || count.length() == 0 ? GONE : VISIBLE);
    }

    public TextView getCountView() {
        return countView;
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        // An id of 0 clears the image and hides the icon; any other id shows it.
        iconView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setIconSize(int width, int height) {
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        // Sizes are in pixels, not dp. The icon always has layout params from the constructor, so
        // lp is not null.
        lp.width = width;
        lp.height = height;
        iconView.setLayoutParams(lp);
    }

    public ImageView getIconView() {
        return iconView;
    }

    /** The image at the end of the row; 0 hides it. */
    public void setIndicator(int resId) {
        // For 0, the old image stays set but hidden.
        if (resId == 0) {
            indicatorView.setVisibility(GONE);
        } else {
            indicatorView.setImageResource(resId);
            indicatorView.setVisibility(VISIBLE);
        }
    }

    public ImageView getIndicator() {
        return indicatorView;
    }

    /** Selects the indicator (a switch image shows on or off). */
    public void setIndicatorSelected(boolean selected) {
        // Only the selected state changes; the image has to react to that state (for example
        // through a selector drawable) for anything to show.
        indicatorView.setSelected(selected);
    }

    public void setRightImageViewSelected(boolean selected) {
        setIndicatorSelected(selected);
    }

    public boolean isRightImageViewSelected() {
        return indicatorView.isSelected();
    }

    public void setItemPadding(int left, int top, int right, int bottom) {
        // Replaces the 15 dp and 12 dp padding the constructor sets.
        setPadding(left, top, right, bottom);
    }
}
