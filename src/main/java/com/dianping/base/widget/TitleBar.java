/*
 * Builds a title bar entirely in code and keeps references to its parts so a screen can change
 * them later. The constructor lays out a RelativeLayout with three areas: a left container holding
 * the back button, a right container for tagged items, and a centred frame holding the title and
 * subtitle. It then applies the style. Items on both sides go through addItem and removeItem,
 * which keep at most one item per non-empty tag in each container. The static helpers change the
 * activity's status bar and need no bar instance.
 */
package com.dianping.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;

/**
 * The bar at the top of a screen: a back button on the left, the title (or a custom content view)
 * in the middle and tagged action items on the right. A screen picks its kind in initCustomTitle
 * through {@link #build(Activity, int)}; {@link #STYLE_NONE} gives a screen without a bar.
 */
public class TitleBar {

    /** A bar with back button, title and right items. */
    public static final int STYLE_DEFAULT = 1;
    /** No bar at all (splash, pop-up screens). */
    public static final int STYLE_NONE = 2;
    /** A bar without the back button. */
    public static final int STYLE_NO_BACK = 3;
    /** A bar whose middle is filled by the screen's own content view. */
    public static final int STYLE_CUSTOM = 100;

    private final Activity activity;
    private final int style;
    private final RelativeLayout rootView;
    private final LinearLayout leftContainer;
    private final LinearLayout rightContainer;
    private final FrameLayout contentContainer;
    private final TextView titleView;
    private final TextView subTitleView;
    private final ImageView backButton;
    /**
     * When set, this replaces the back button's default action; while it is null, a click calls
     * the activity's onBackPressed.
     */
    private View.OnClickListener leftListener;

    public static TitleBar build(Activity activity, int style) {
        return new TitleBar(activity, style);
    }

    /**
     * Every style builds the same views; the style only decides whether the back button or the
     * whole bar starts hidden.
     */
    protected TitleBar(Activity activity, int style) {
        this.activity = activity;
        this.style = style;
        Context c = activity;
        rootView = new RelativeLayout(c);
        rootView.setId(R.id.title_bar);
        rootView.setBackgroundColor(c.getResources().getColor(R.color.title_bar_background));
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                c.getResources().getDimensionPixelSize(R.dimen.title_bar_height)));

        leftContainer = new LinearLayout(c);
        leftContainer.setId(R.id.title_bar_left);
        leftContainer.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rootView.addView(leftContainer, lp);

        backButton = new ImageView(c);
        backButton.setId(R.id.left_view);
        backButton.setImageResource(R.drawable.title_bar_back);
        backButton.setContentDescription("返回");
        // dp truncates, so 12dp at a density of 2.75 gives 33 px of padding on each side.
        int pad = dp(c, 12);
        backButton.setPadding(pad, 0, pad, 0);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onClick(v);
                } else {
                    TitleBar.this.activity.onBackPressed();
                }
            }
        });
        leftContainer.addView(backButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The button is only hidden, not removed, so setLeftView can still bring it back on a
        // STYLE_NO_BACK bar.
        if (style == STYLE_NO_BACK) {
            backButton.setVisibility(View.GONE);
        }

        rightContainer = new LinearLayout(c);
        rightContainer.setId(R.id.title_bar_right);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootView.addView(rightContainer, rp);

        contentContainer = new FrameLayout(c);
        contentContainer.setId(R.id.title_bar_content);
        RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Centred on the whole bar, not between the side containers, so the title stays in the
        // middle however wide the sides are.
        cp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(contentContainer, cp);

        LinearLayout titles = new LinearLayout(c);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setGravity(Gravity.CENTER);
        titleView = new TextView(c);
        titleView.setId(R.id.title_bar_title);
        titleView.setTextColor(c.getResources().getColor(R.color.title_bar_text));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // A single line ending in an ellipsis keeps a long title from growing past the bar's fixed
        // height.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titles.addView(titleView);
        subTitleView = new TextView(c);
        subTitleView.setTextColor(c.getResources().getColor(R.color.title_bar_text));
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subTitleView.setSingleLine(true);
        // Starts hidden; setSubTitle shows it only for non-empty text.
        subTitleView.setVisibility(View.GONE);
        titles.addView(subTitleView);
        contentContainer.addView(titles, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Takes the title the activity has at construction time; any later change needs setTitle.
        CharSequence title = activity.getTitle();
        if (title != null) {
            titleView.setText(title);
        }
        // STYLE_NONE still builds every view and only hides the root, so all setters keep working;
        // show() refuses to reveal such a bar.
        if (style == STYLE_NONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts density-independent pixels to whole pixels, dropping the fraction.
     */
    private static int dp(Context c, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }

    public int getStyle() {
        return style;
    }

    /** The bar's own view, which the activity puts above its content. */
    public View getRootView() {
        return rootView;
    }

    public void show() {
        // A STYLE_NONE bar stays hidden however often show is called, while hide works for every
        // style.
        if (style != STYLE_NONE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // True only for VISIBLE; GONE and INVISIBLE both count as not showing.
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void setBackground(Drawable drawable) {
        rootView.setBackgroundDrawable(drawable);
    }

    public void setBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setSubTitle(CharSequence subTitle) {
        subTitleView.setText(subTitle);
        // Null and empty text both hide the subtitle line, leaving the title centred alone.
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
    }

    /** Puts the screen's own view in the middle in place of the title. */
    public void setCustomContentView(View view) {
        // Removes everything in the middle, including the title and subtitle layout. titleView is
        // still kept, so later setTitle calls change text that is no longer on screen. A null view
        // leaves the middle empty.
        contentContainer.removeAllViews();
        if (view != null) {
            // A view can have only one parent, and addView throws if it already has one, so the
            // view is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            contentContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    // ---- left side ----

    /**
     * Sets the back button's image (-1 hides it) and its click action (null: go back).
     */
    public void setLeftView(int drawableRes, View.OnClickListener listener) {
        // -1 hides the button, 0 shows it with its current image, and any other value sets that
        // image first. The listener is replaced in every case, and null brings back the default
        // back action.
        if (drawableRes == -1) {
            backButton.setVisibility(View.GONE);
        } else {
            if (drawableRes != 0) {
                backButton.setImageResource(drawableRes);
            }
            backButton.setVisibility(View.VISIBLE);
        }
        leftListener = listener;
    }

    public void setCustomLeftView(View view) {
        // Clears every child, the back button included, so the given view stands alone on the
        // left; setLeftView then acts on a button that is no longer in the bar.
        leftContainer.removeAllViews();
        if (view != null) {
            leftContainer.addView(view);
        }
    }

    public void hideImageButton() {
        backButton.setVisibility(View.GONE);
    }

    public void addLeftViewItem(View view, String tag, View.OnClickListener listener) {
        // Tagged left items sit after the back button and follow the same replacement rule by tag
        // as right items.
        addItem(leftContainer, view, tag, listener);
    }

    public void removeLeftViewItem(String tag) {
        removeItem(leftContainer, tag);
    }

    // ---- right side ----

    /** Adds the view as an item and hands it back. */
    public View addRightViewItem(View view, String tag, View.OnClickListener listener) {
        addItem(rightContainer, view, tag, listener);
        return view;
    }

    /**
     * Adds an image item made from a drawable resource and hands it back.
     */
    public View addRightViewItem(String tag, int drawableRes, View.OnClickListener listener) {
        // Pads the image by 10dp on each side, which widens the area that takes the tap beyond the
        // icon itself.
        ImageView image = new ImageView(activity);
        image.setImageResource(drawableRes);
        int pad = dp(activity, 10);
        image.setPadding(pad, 0, pad, 0);
        addItem(rightContainer, image, tag, listener);
        return image;
    }

    /**
     * Adds a text button and hands it back.
     */
    public View addRightViewItem(String text, String tag, View.OnClickListener listener) {
        // Here the first String is the button's text and the second is its tag; in the image
        // overload the only String is the tag.
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(activity.getResources().getColor(R.color.title_bar_text));
        int pad = dp(activity, 12);
        button.setPadding(pad, 0, pad, 0);
        addItem(rightContainer, button, tag, listener);
        return button;
    }

    public View findRightViewItemByTag(String tag) {
        // Searches the right container, including views inside its items, and matches tags with
        // equals; returns null when nothing matches.
        return rightContainer.findViewWithTag(tag);
    }

    public void removeRightViewItem(String tag) {
        removeItem(rightContainer, tag);
    }

    public void removeAllRightViewItem() {
        rightContainer.removeAllViews();
    }

    private void addItem(LinearLayout container, View view, String tag, View.OnClickListener listener) {
        // Null views are ignored. A non-empty tag first removes any item in this container that
        // already carries it, so adding under an existing tag replaces that item. A null or empty
        // tag sets no tag and never replaces anything, so such items can pile up.
        if (view == null) {
            return;
        }
        if (tag != null && !tag.isEmpty()) {
            removeItem(container, tag);
            view.setTag(tag);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // A null listener keeps whatever click listener the view already had.
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        // Items fill the bar's height and take their own width, so each added item makes its
        // container wider.
        container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static void removeItem(LinearLayout container, String tag) {
        // findViewWithTag walks the container depth-first and returns the first view whose tag
        // equals the given one.
        View old = container.findViewWithTag(tag);
        if (old != null) {
            container.removeView(old);
        }
    }

    // ---- status bar ----

    /**
     * Icon colour of the status bar: 1 dark icons (for a light page), 0 light icons.
     */
    public static void setStatusBarIconColor(Activity activity, int mode) {
        // The light-status-bar flag exists from Android 6.0 (API 23); on older systems, or with no
        // activity, nothing changes.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Any mode other than 1 clears the flag, which turns the icons light.
        if (mode == 1) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Lets the page draw under a transparent status bar and pads the given view by the status
     * bar's height, so its content starts below it.
     */
    public static void compatStatusBar(Activity activity, ViewGroup view) {
        // Needs Android 5.0 (API 21), where setStatusBarColor first appears.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared, so both flags are changed before the colour is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Lays the content out from the top of the screen, under the status bar, and keeps that
        // layout stable when the system bars show or hide.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (view != null) {
            // Adds to the view's existing top padding, so each call pushes the content down by
            // another status bar height.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight(activity),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public static int statusBarHeight(Context context) {
        // Looks up the platform's own status bar height resource by name; getIdentifier returns 0
        // when it is missing, which gives a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
