/*
 * One row of a star-rating breakdown, showing a star label, a count, and a bar whose filled width
 * is a percentage of the background bar's width. The background's width is only known after
 * layout, so setProgressBar defers the sizing to a global-layout listener and keeps a reference to
 * it in progressListener. That reference lets a later call remove a listener that has not yet run.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;

public class CommentsStarPercent extends LinearLayout {

    TextView starNum;

    TextView num;

    View progressBar;

    View progressBarBackground;

    ViewTreeObserver.OnGlobalLayoutListener progressListener;

    public CommentsStarPercent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated without a parent and then added as this row's only child.
        View containView = LayoutInflater.from(context).inflate(R.layout.comments_star_percent_linearlayout, null);

        starNum = (TextView) containView.findViewById(R.id.star_num);
        progressBar = containView.findViewById(R.id.progress_bar);
        progressBarBackground = containView.findViewById(R.id.progress_bar_background);
        num = (TextView) containView.findViewById(R.id.progress_num);
        addView(containView);
    }

    /**
     * Arguments are the star label, the review count, and the fill percentage, in that order.
     */
    public CommentsStarPercent(Context context, String starNum, int Num, int progressNum) {
        super(context);
        View containView = LayoutInflater.from(context).inflate(R.layout.comments_star_percent_linearlayout, null);
        this.starNum = (TextView) containView.findViewById(R.id.star_num);
        progressBar = containView.findViewById(R.id.progress_bar);
        progressBarBackground = containView.findViewById(R.id.progress_bar_background);
        num = (TextView) containView.findViewById(R.id.progress_num);

        setStarNum(starNum);
        setNum(Num);
        setProgressBar(progressNum);
        addView(containView);
    }

    public void setStarNum(String starNum) {
        this.starNum.setText(starNum);
    }

    public void setNum(int num) {
        this.num.setText(num + "");
    }

    /**
     * The background's width is known only after layout, hence the global-layout listener. It is
     * removed once the bar has been sized, and each call replaces any pending one.
     */
    public void setProgressBar(final int progressNum) {
        ViewTreeObserver vto2 = progressBarBackground.getViewTreeObserver();
        if (progressListener != null) {
            vto2.removeGlobalOnLayoutListener(progressListener);
        }
        progressListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Layout passes that happen before the background has a width are skipped, and the
                // listener stays registered until a real width arrives.
                if (progressBarBackground.getMeasuredWidth() == 0) {
                    return;
                }
                progressBarBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The field is cleared only if it still refers to this listener, so a newer
                // listener registered by a later call is not lost.
                if (progressListener == this) {
                    progressListener = null;
                }
                // progressNum is a percentage of the background's measured width
                int width = progressNum * progressBarBackground.getMeasuredWidth()
                        / 100;
                android.widget.FrameLayout.LayoutParams layoutParam = new android.widget.FrameLayout.LayoutParams(
                        width, -1);
                progressBar.setLayoutParams(layoutParam);
            }
        };
        vto2.addOnGlobalLayoutListener(progressListener);

    }
}
