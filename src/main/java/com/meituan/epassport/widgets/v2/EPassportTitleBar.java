/*
 * A ConstraintLayout title bar that, whichever constructor runs, adds a 24dp left-arrow ImageView
 * in its top-left corner with 10dp top and left margins. That icon is stored as the left view, so
 * setLeftOnClickListener attaches its click handler to the icon.
 */
package com.meituan.epassport.widgets.v2;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class EPassportTitleBar extends ConstraintLayout {

    /**
     * Field initializers run after the ConstraintLayout super constructor returns, so getContext()
     * already gives the view's context here.
     */
    public final ImageView leftIcon = new ImageView(getContext());
    private View leftView;

    static {
        PaladinResources.register("0a855a72bbdccc5bfecf84367cb00e2c");
    }

    public EPassportTitleBar(Context context) {
        super(context);
        init();
    }

    public EPassportTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EPassportTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Does nothing when no left view is set; because every constructor calls init, leftView is
     * normally the arrow icon.
     */
    public void setLeftOnClickListener(OnClickListener listener) {
        if (leftView != null) {
            leftView.setOnClickListener(listener);
        }
    }

    private void init() {
        setupLeftIcon();
    }

    private void setupLeftIcon() {
        leftIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftIcon.setImageResource(R.mipmap.arrow_left);
        addLeftView(leftIcon);
    }

    /**
     * Only an ImageView gets layout params. For any other view, params stays null, so the view is
     * stored as leftView but never added to the layout.
     */
    private void addLeftView(View leftView) {
        this.leftView = leftView;
        ConstraintLayout.LayoutParams params = null;
        if (leftView instanceof ImageView) {
            params = new Constraints.LayoutParams(dpToPx(24), dpToPx(24));
            params.topToTop = LayoutParams.PARENT_ID;
            params.leftToLeft = LayoutParams.PARENT_ID;
            params.startToStart = LayoutParams.PARENT_ID;
            params.topMargin = params.leftMargin = dpToPx(10);
        }
        if (leftView != null && params != null) {
            addView(leftView, params);
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 10dp gives
     * 27.5 + 0.5 = 28 px.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
