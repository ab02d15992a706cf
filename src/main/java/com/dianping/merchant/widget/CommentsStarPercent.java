/*
 * Displays one row of a star distribution: a label, a count, and a bar drawn as a percentage of a
 * background view's width. The value constructor fills all three at once. The bar width cannot be
 * known until layout, so setProgressBar defers it to a one-shot global-layout callback.
 */
package com.dianping.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class CommentsStarPercent extends LinearLayout {

    TextView starNum, num;
    View progressBar, progressBarBackground;

    static {
        b.a("48816e94d2afc296e0baec150c356204");
    }

    /**
     * The XML constructor inflates the same row but sets no label, count or bar width.
     */
    public CommentsStarPercent(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater lf = LayoutInflater.from(context);
        // The row is inflated without a parent and then added as this layout's only child.
        View v = lf.inflate(b.a(R.layout.comments_star_percent_linearlayout), null);
        starNum = (TextView) v.findViewById(R.id.star_num);
        progressBar = v.findViewById(R.id.progress_bar);
        progressBarBackground = v.findViewById(R.id.progress_bar_background);
        num = (TextView) v.findViewById(R.id.progress_num);
        addView(v);
    }

    /**
     * percent is treated as a value out of 100, and num is shown as plain digits.
     */
    public CommentsStarPercent(Context context, String starNum, int num, int percent) {
        super(context);
        LayoutInflater lf = LayoutInflater.from(context);
        View v = lf.inflate(b.a(R.layout.comments_star_percent_linearlayout), null);
        this.starNum = (TextView) v.findViewById(R.id.star_num);
        this.progressBar = v.findViewById(R.id.progress_bar);
        this.progressBarBackground = v.findViewById(R.id.progress_bar_background);
        this.num = (TextView) v.findViewById(R.id.progress_num);
        setStarNum(starNum);
        setNum(num);
        // Calling this before addView works, because the callback only fires once the row is laid
        // out.
        setProgressBar(percent);
        addView(v);
    }

    public void setStarNum(String num) {
        starNum.setText(num);
    }

    public void setNum(int num) {
        // Concatenating with an empty string turns the int into text, so the int overload of
        // setText is not used.
        this.num.setText(num + "");
    }

    /**
     * Width is computed in a global-layout callback because the background measures 0 before
     * layout. The listener removes itself once the width is set, since setting it lays out again.
     */
    public void setProgressBar(final int i) {
        progressBarBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // bar width is the given percentage of the background width
                int width = i * progressBarBackground.getMeasuredWidth() / 100;
                // Multiplying before dividing keeps integer precision. With 40 and a 500px
                // background the result is 20000 / 100 = 200px, whereas 40 / 100 first would give
                // 0. The height of -1 means match parent.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, -1);
                progressBar.setLayoutParams(layoutParams);
                progressBarBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
