/*
 * Inflates the bar's layout, adds it to the given container at once, and keeps its four child
 * views so each setter changes one of them in place. The left image starts out finishing the
 * activity, and setLeftClickListener or setBackClickListener replaces that, since a view holds one
 * click listener. Setters change only their own view, except setRightText, which also makes the
 * right text visible; otherwise the show methods set visibility. All calls touch views, so they
 * belong on the main thread.
 */
package com.sankuai.xm.ui.titlebar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.ui.R;

/**
 * The chat kit screens' title bar, put into the container the screen's layout holds: a back image
 * on the left (it finishes the screen until a listener is set), the title, and a right text or
 * image button.
 */
public class TitleBar {
    /**
     * Kept for the default back action and for resolving color resources in setTitleTextColor.
     */
    private final Activity activity;
    private final View root;
    private final ImageView left;
    private final TextView title;
    private final TextView rightText;
    private final ImageView rightImage;

    public TitleBar(Activity activity, ViewGroup container) {
        this.activity = activity;
        // With attachToRoot false, inflate returns the bar's own root rather than the container,
        // so the next line adds it itself and the lookups below search only inside the bar.
        root = LayoutInflater.from(activity).inflate(R.layout.xm_ui_title_bar, container, false);
        container.addView(root);
        left = (ImageView) root.findViewById(R.id.xm_ui_title_bar_left);
        title = (TextView) root.findViewById(R.id.xm_ui_title_bar_title);
        rightText = (TextView) root.findViewById(R.id.xm_ui_title_bar_right_text);
        rightImage = (ImageView) root.findViewById(R.id.xm_ui_title_bar_right_image);
        // Default back action; any listener set later through setLeftClickListener or
        // setBackClickListener replaces it.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBar.this.activity.finish();
            }
        });
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    /** Shows the bar as its layout was put in by the constructor. */
    public void setupLayout() {
        show();
    }

    public void showBackButton() {
        left.setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        // INVISIBLE hides the image but keeps its space in the layout, unlike GONE.
        left.setVisibility(View.INVISIBLE);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /**
     * Same effect as setTitleRes: the id is a string resource that the TextView resolves.
     */
    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitleRes(int resId) {
        title.setText(resId);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setTitleTextColor(int colorRes) {
        // colorRes must be a color resource id, resolved through the activity's resources; a raw
        // color value is not a valid id here.
        title.setTextColor(activity.getResources().getColor(colorRes));
    }

    public void setLeftImage(int resId) {
        left.setImageResource(resId);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        // Same as setLeftClickListener; either one drops the default finish action.
        left.setOnClickListener(listener);
    }

    public void showRightText() {
        rightText.setVisibility(View.VISIBLE);
    }

    public void setRightText(int resId) {
        // Unlike setRightImageRes, this also makes its view visible.
        rightText.setText(resId);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setRightTextClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        // Same as setRightTextClickListener; the right image takes its listener only through
        // setRightImageClickListener.
        rightText.setOnClickListener(listener);
    }

    public void setRightEnabled(boolean enabled) {
        // Only the right text; setOperationsEnabled switches all three buttons.
        rightText.setEnabled(enabled);
    }

    public void showRightImage() {
        rightImage.setVisibility(View.VISIBLE);
    }

    public void setRightImageRes(int resId) {
        rightImage.setImageResource(resId);
    }

    public void setRightImageClickListener(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    /** Turns the buttons on or off together (a page that is still loading). */
    public void setOperationsEnabled(boolean enabled) {
        // A disabled view does not deliver clicks, so the default back action stops too while this
        // is false.
        left.setEnabled(enabled);
        rightText.setEnabled(enabled);
        rightImage.setEnabled(enabled);
    }
}
