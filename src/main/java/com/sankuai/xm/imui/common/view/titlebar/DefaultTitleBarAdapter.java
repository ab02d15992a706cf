/*
 * Inflates the title bar and keeps its views in fields; every setter goes through those fields.
 * The usual order is onAttach, then createView, then the setters and listeners, then setupActions,
 * which wires back and close. A theme change recolours the bar.
 */
package com.sankuai.xm.imui.common.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.xm.imui.theme.PageTheme;
import com.sankuai.xm.imui.theme.ThemeManager;

/**
 * The IM UI screens' title bar: back and close on the left, the title, and an image action on
 * the right; the page theme colours it.
 */
public class DefaultTitleBarAdapter {

    /**
     * The activity is needed only by the finish fallback in setupActions, so onAttach must be
     * called before back or close can fall back to finishing the screen.
     */
    private Activity activity;
    private View root;
    private ImageView back;
    private TextView close;
    private TextView title;
    private ImageView right;
    private TextView rightText;
    private View.OnClickListener backListener;
    private View.OnClickListener closeListener;

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    /**
     * The root is added to the container here and also returned. Every view field stays null until
     * this runs, so no setter may be called before it.
     */
    public View createView(Context context, ViewGroup container) {
        root = LayoutInflater.from(context).inflate(R.layout.xm_sdk_title_bar, container, false);
        container.addView(root);
        back = (ImageView) root.findViewById(R.id.xm_sdk_title_bar_back);
        close = (TextView) root.findViewById(R.id.xm_sdk_title_bar_close);
        title = (TextView) root.findViewById(R.id.xm_sdk_title_bar_title);
        right = (ImageView) root.findViewById(R.id.xm_sdk_title_bar_right);
        rightText = (TextView) root.findViewById(R.id.xm_sdk_title_bar_right_text);
        return root;
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTitle(int textRes) {
        title.setText(textRes);
    }

    /**
     * This and setTitleRes only pass their argument on to the matching setTitle overload.
     */
    public void setTitleText(CharSequence text) {
        setTitle(text);
    }

    public void setTitleRes(int textRes) {
        setTitle(textRes);
    }

    public void setTitleClickListener(View.OnClickListener listener) {
        title.setOnClickListener(listener);
    }

    /** An arrow after the title (the title opens a choice). */
    public void showTitleArrow(boolean show) {
        // Passing 0 for the end drawable clears the arrow again.
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? R.drawable.xm_sdk_title_bar_arrow : 0, 0);
    }

    public void setRightTextRes(int textRes) {
        rightText.setText(textRes);
    }

    public void showRightText() {
        rightText.setVisibility(View.VISIBLE);
    }

    public void showBackButton() {
        back.setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        back.setVisibility(View.GONE);
    }

    /**
     * This only stores the listener, and setupActions applies it later, so a listener stored after
     * setupActions has run never reaches the button.
     */
    public void setBackClickListener(View.OnClickListener listener) {
        backListener = listener;
    }

    /** Back does what the screen gives it, at once (the screens that set up no other action). */
    public void setOnBackClickListener(View.OnClickListener listener) {
        setBackClickListener(listener);
        back.setOnClickListener(listener);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    /**
     * The same listener serves both the image action and the text action, so a tap on either one
     * does the same thing.
     */
    public void setRightClickListener(View.OnClickListener listener) {
        right.setOnClickListener(listener);
        rightText.setOnClickListener(listener);
    }

    /** Back and close do what the screen gave them, or close the screen. */
    public void setupActions() {
        View.OnClickListener finish = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        };
        // The stored listeners are read when this runs, and an unset one falls back to finishing
        // the attached activity.
        back.setOnClickListener(backListener != null ? backListener : finish);
        close.setOnClickListener(closeListener != null ? closeListener : finish);
    }

    /**
     * Setting the image also makes the image action visible; nothing here hides it again.
     */
    public void setRightImage(int resId) {
        right.setImageResource(resId);
        right.setVisibility(View.VISIBLE);
    }

    /** While disabled the right action does not answer (back and close still do). */
    public void setEnabled(boolean enabled) {
        right.setEnabled(enabled);
        rightText.setEnabled(enabled);
    }

    /**
     * The theme sets only the bar's background, the title's colour and the back image; the close
     * button and the right actions keep their look.
     */
    public void onThemeChanged(PageTheme pageTheme) {
        ThemeManager.applyBackground(pageTheme.getTitleBarBackgroundRes(), pageTheme.getTitleBarBackgroundColor(), root);
        ThemeManager.applyTextColor(pageTheme.getTitleBarTextColor(), title);
        ThemeManager.applyImageOrButtonRes(pageTheme.getTitleBarLeftBackImage(), back);
    }
}
