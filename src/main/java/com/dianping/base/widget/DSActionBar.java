/*
 * Builds the whole bar in code as a RelativeLayout: a home container pinned left, a row of actions
 * pinned right, a title container centred on the bar and a 2 dp progress line along the bottom.
 * The title container shows either the plain title or one custom view at a time. Actions are
 * found, replaced and removed by their string tag. The chosen ProgressBarType decides whether
 * progress values are used at all.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;

/**
 * The older top bar of some screens and fragments: a home-as-up button, a title (or a custom
 * title view), tagged actions on the right and a progress line along the bottom.
 */
public class DSActionBar extends RelativeLayout {

    /**
     * NONE keeps the bottom line hidden and makes setProgressValue ignore values; HORIZONTAL lets
     * the line show.
     */
    public enum ProgressBarType {
        NONE, HORIZONTAL
    }

    private final FrameLayout homeContainer;
    private final ImageView homeAsUp;
    private final FrameLayout titleContainer;
    private final TextView titleView;
    private final LinearLayout rightButtons;
    private final ProgressBar progressBar;
    /**
     * The view standing in for titleView, or null while the plain title shows.
     */
    private View customTitleView;
    private ProgressBarType progressBarType = ProgressBarType.NONE;

    public DSActionBar(Context context) {
        this(context, null);
    }

    public DSActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An id given in layout XML is kept; only a bar without one gets the default id.
        if (getId() == NO_ID) {
            setId(R.id.ds_action_bar);
        }
        int pad = dp(12);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.title_bar_height));
        setBackgroundColor(getResources().getColor(R.color.title_bar_background));

        homeContainer = new FrameLayout(context);
        homeContainer.setId(R.id.ds_action_bar_home);
        homeAsUp = new ImageView(context);
        homeAsUp.setImageResource(R.drawable.title_bar_back);
        homeAsUp.setPadding(pad, 0, pad, 0);
        // The back image fills the bar's height, so its touch area is the whole strip, including
        // 12 dp of padding on each side.
        homeContainer.addView(homeAsUp, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutParams hp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        hp.addRule(ALIGN_PARENT_LEFT);
        addView(homeContainer, hp);

        rightButtons = new LinearLayout(context);
        rightButtons.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightButtons, rp);

        titleContainer = new FrameLayout(context);
        LayoutParams tp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The title is centred on the whole bar rather than in the space between the side views.
        tp.addRule(CENTER_IN_PARENT);
        addView(titleContainer, tp);
        titleView = new TextView(context);
        titleView.setId(R.id.title_bar_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(getResources().getColor(R.color.title_bar_text));
        titleContainer.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // A platform horizontal progress bar with a max of 100, so values are percentages; it
        // starts hidden until a type enables it.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        LayoutParams pp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(2));
        pp.addRule(ALIGN_PARENT_BOTTOM);
        addView(progressBar, pp);
    }

    /**
     * Converts dp to pixels, dropping any fraction; at density 3.0, dp(12) is 36 and dp(2) is 6.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    // ---- title ----

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleOnClickListener(View.OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    /** Inflates a layout into the title's place and hands it back. */
    public View setCustomTitleView(int layoutRes) {
        // Inflating with the container as parent but attachToRoot false gives the view its layout
        // params from the XML without adding it; the overload below adds it.
        return setCustomTitleView(LayoutInflater.from(getContext()).inflate(layoutRes, titleContainer, false));
    }

    public View setCustomTitleView(View view) {
        // Only one custom view stays in the container: the old one is removed before the new one
        // is stored. Passing null shows the plain title again.
        if (customTitleView != null) {
            titleContainer.removeView(customTitleView);
        }
        customTitleView = view;
        if (view != null) {
            titleView.setVisibility(GONE);
            titleContainer.addView(view);
        } else {
            titleView.setVisibility(VISIBLE);
        }
        return view;
    }

    public View getCustomView() {
        return customTitleView;
    }

    /** Drops the custom title view and shows the plain title again. */
    public void setDisplayDefaultTitle() {
        setCustomTitleView((View) null);
    }

    // ---- home as up ----

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        homeContainer.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setHomeAsUpResource(int resId) {
        homeAsUp.setImageResource(resId);
    }

    public void setHomeAsUpListener(View.OnClickListener listener) {
        homeAsUp.setOnClickListener(listener);
    }

    /** Puts a view of the screen's own in place of the home button. */
    public void setCustomHomeAsUpView(View view, View.OnClickListener listener) {
        // This also removes the default back image. Later calls to setHomeAsUpResource or
        // setHomeAsUpListener still change that image but no longer show it. A null view leaves
        // the home area empty.
        homeContainer.removeAllViews();
        if (view != null) {
            homeContainer.addView(view);
            if (listener != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    // ---- actions ----

    public View addAction(String text, String tag, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(getResources().getColor(R.color.title_bar_text));
        button.setPadding(dp(12), 0, dp(12), 0);
        addAction(button, tag, listener);
        return button;
    }

    public void addAction(View view, String tag, View.OnClickListener listener) {
        // A tag keeps actions unique: an earlier action with the same tag is removed first, and
        // the new one is added at the end of the row. Untagged views are only added.
        if (tag != null) {
            View old = findAction(tag);
            if (old != null) {
                rightButtons.removeView(old);
            }
            view.setTag(tag);
        }
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        // A view still attached elsewhere is detached first, because ViewGroup.addView throws when
        // the child already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        rightButtons.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View findAction(String tag) {
        // Returns the first view in the row whose tag equals the given one, or null when there is
        // none.
        return rightButtons.findViewWithTag(tag);
    }

    public void removeAction(String tag) {
        View view = findAction(tag);
        if (view != null) {
            rightButtons.removeView(view);
        }
    }

    public void removeAllAction() {
        rightButtons.removeAllViews();
    }

    // ---- progress ----

    public void setProgressBarType(ProgressBarType type) {
        // A null type counts as NONE. Choosing HORIZONTAL shows the line at once; NONE hides it.
        progressBarType = type == null ? ProgressBarType.NONE : type;
        progressBar.setVisibility(progressBarType == ProgressBarType.HORIZONTAL ? VISIBLE : GONE);
    }

    /** Shows how far a page has loaded (0 to 100); the line goes away when it is done. */
    public void setProgressValue(int value) {
        if (progressBarType != ProgressBarType.HORIZONTAL) {
            return;
        }
        progressBar.setProgress(value);
        // Reaching 100 hides the line, and a lower value shows it again; e.g. 40, then 100, then
        // 10 leaves it visible at 10.
        progressBar.setVisibility(value >= 100 ? GONE : VISIBLE);
    }

    public void resetProgressBar() {
        // Resets progress to 0; the line shows again only when the type is HORIZONTAL, ready for
        // the next load.
        progressBar.setProgress(0);
        progressBar.setVisibility(progressBarType == ProgressBarType.HORIZONTAL ? VISIBLE : GONE);
    }
}
