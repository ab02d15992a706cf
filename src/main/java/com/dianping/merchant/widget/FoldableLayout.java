/*
 * Holds a TextView and an arrow icon that are inflated directly into this layout. A tap anywhere
 * on the layout toggles between a four-line limit and no limit, and the arrow image is switched to
 * match. After each layout the arrow is shown only when the text has more than four lines.
 */
package com.dianping.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 * 可折叠的 TextView，当内容超过四行时显示折叠按钮，不超过四行则不显示。
 */
public class FoldableLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * The layout starts collapsed, and onClick and reset are the only places that change this
     * flag.
     */
    private boolean isExpanded = false;

    TextView tv;

    ImageView iv;

    static {
        b.a("c1a6d273a3b71a1be7fb5314df864a05");
    }

    public FoldableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 是否是展开状态
     */
    public boolean isExpanded() {
        return isExpanded;
    }

    public void reset() {
        isExpanded = false;
        // reset changes the flag and the icon but not the TextView's line limit. That limit is
        // applied by the next setText.
        iv.setImageResource(b.a(R.drawable.foldable_textview_arrow_down));
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(b.a(R.layout.foldable_text_view), this);
        tv = (TextView) findViewById(R.id.tv);
        iv = (ImageView) findViewById(R.id.iv);

        // The whole layout is clickable, not just the arrow.
        setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (tv.getLineCount() <= 4) {
            // INVISIBLE keeps the arrow's space, so the layout does not shift when it appears.
            iv.setVisibility(INVISIBLE);
        } else {
            iv.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        isExpanded = !isExpanded;
        // Setting the same text again applies the new line limit.
        setText(tv.getText());

        iv.setImageResource(b.a(isExpanded ? R.drawable.foldable_textview_arrow_up : R.drawable.foldable_textview_arrow_down));
    }

    public void setText(CharSequence charSequence) {
        // Callers should set text through here so the current fold state decides the maximum
        // number of lines.
        tv.setMaxLines(isExpanded ? Integer.MAX_VALUE : 4);
        tv.setText(charSequence);
        tv.requestLayout();
    }
}
