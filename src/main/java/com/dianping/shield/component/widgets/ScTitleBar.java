/*
 * Builds a fixed-height bar as one FrameLayout that stacks four layers in this order: a square
 * back button, a centered title column, a full-width custom-view container and a right-hand row of
 * items. Either the title column or the custom container is shown, never both, and the custom
 * view's flags decide whether the side layers stay visible. Right items are keyed by their view
 * tag, so adding an item under a tag already present replaces it. The side layers are brought to
 * the front whenever their visibility is set, so they draw and take touches above the full-width
 * container.
 */
package com.dianping.shield.component.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar of a Shield page: a back button on the left, a title (with an optional subtitle, or
 * a custom view) in the middle, and tagged items on the right.
 */
public class ScTitleBar extends FrameLayout {

    private final TextView leftView;
    private final LinearLayout titleLayout;
    private final TextView titleView;
    private final TextView subtitleView;
    private final FrameLayout customContainer;
    private final LinearLayout rightLayout;

    public ScTitleBar(Context context) {
        super(context);
        // 48 dp converted to pixels, e.g. 96 px at density 2.0. It is the bar's height,
        // ScTitleBarContainer reads it as the content's top margin, and it is also the back
        // button's width.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setBackgroundColor(Color.WHITE);

        leftView = new TextView(context);
        leftView.setText("<");
        leftView.setTextSize(20);
        leftView.setGravity(Gravity.CENTER);
        leftView.setTextColor(Color.BLACK);
        // Width equals the bar's height, so the back button is square.
        addView(leftView, new LayoutParams(height, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView = new TextView(context);
        subtitleView.setTextSize(12);
        subtitleView.setTextColor(Color.DKGRAY);
        subtitleView.setVisibility(GONE);
        titleLayout.addView(titleView);
        titleLayout.addView(subtitleView);
        addView(titleLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        customContainer = new FrameLayout(context);
        customContainer.setVisibility(GONE);
        LayoutParams customParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Spans the whole bar and is added after the title column, so it covers the title area
        // when visible.
        addView(customContainer, customParams);

        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setDefaultLeftViewAction(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    /**
     * A transparent bar lets the page show through it; otherwise it has a white background.
     */
    public void setTransparent(boolean transparent) {
        // Replaces any drawable set through setTitlebarBackground with a plain color.
        setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
    }

    public void setBarTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setBarSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
        // Null or empty text hides the subtitle, leaving the title alone and centered in the
        // column.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public void setTitlebarBackground(Drawable drawable) {
        setBackground(drawable);
    }

    public void addRightViewItem(View rightView, String tag, View.OnClickListener listener) {
        if (rightView == null) {
            return;
        }
        // Keeps tags unique in the row. A null tag matches nothing, so untagged items are appended
        // without replacing any.
        removeRightViewItem(tag);
        rightView.setTag(tag);
        // A null listener leaves any listener already on the view in place.
        if (listener != null) {
            rightView.setOnClickListener(listener);
        }
        rightLayout.addView(rightView);
    }

    public void removeRightViewItem(String tag) {
        View view = findRightViewItemByTag(tag);
        if (view != null) {
            rightLayout.removeView(view);
        }
    }

    public void removeAllRightViewItem() {
        rightLayout.removeAllViews();
    }

    public View findRightViewItemByTag(String tag) {
        // Matches tags by equals and returns the first match in the right row.
        return tag == null ? null : rightLayout.findViewWithTag(tag);
    }

    public void setTitleCustomView(View titleView) {
        setTitleCustomView(titleView, false, false);
    }

    /**
     * Puts the custom view in place of the title; the flags tell whether the back button and the
     * right items stay visible beside it. A null view brings the plain title back.
     */
    public void setTitleCustomView(View titleView, boolean showLeftButton, boolean showRightButton) {
        // Cleared on every call, so the container holds at most one custom view.
        customContainer.removeAllViews();
        if (titleView == null) {
            customContainer.setVisibility(GONE);
            titleLayout.setVisibility(VISIBLE);
            // Clearing the custom view shows both side layers again, whatever flags were passed
            // earlier.
            setShowLeftButton(true);
            setShowRightButton(true);
            return;
        }
        // A view can have only one parent, and addView would throw if it still had one.
        if (titleView.getParent() instanceof ViewGroup) {
            ((ViewGroup) titleView.getParent()).removeView(titleView);
        }
        customContainer.addView(titleView);
        customContainer.setVisibility(VISIBLE);
        titleLayout.setVisibility(GONE);
        setShowLeftButton(showLeftButton);
        setShowRightButton(showRightButton);
    }

    public void setShowLeftButton(boolean isShowLeftButton) {
        leftView.setVisibility(isShowLeftButton ? VISIBLE : GONE);
        // Moves the button above the full-width custom container, which was added later and would
        // otherwise cover it.
        leftView.bringToFront();
    }

    public void setShowRightButton(boolean isShowRightButton) {
        rightLayout.setVisibility(isShowRightButton ? VISIBLE : GONE);
        rightLayout.bringToFront();
    }

    public void showTitlebar() {
        setVisibility(VISIBLE);
    }

    public void hideTitlebar() {
        setVisibility(GONE);
    }

    public CharSequence getBarTitle() {
        return titleView.getText();
    }
}
