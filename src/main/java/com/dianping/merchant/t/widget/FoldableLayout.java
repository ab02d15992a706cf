/*
 * Text block that shows at most four lines while collapsed and all lines while expanded. A tap
 * anywhere on the layout switches between the two states. The arrow shows the current state and is
 * hidden when the text needs no more than four lines. setText applies the current state's line
 * limit, so it must be used to set the text.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;

public class FoldableLayout extends RelativeLayout implements View.OnClickListener {

    TextView tv;

    ImageView iv;

    /**
     * Starts collapsed.
     */
    private boolean isExpanded = false;

    public FoldableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Resets the state and the arrow only; the four-line limit is applied again at the next
     * setText call.
     */
    public void reset() {
        isExpanded = false;
        iv.setImageResource(R.drawable.foldable_textview_arrow_down);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.foldable_text_view, this);
        tv = (TextView) findViewById(R.id.tv);
        iv = (ImageView) findViewById(R.id.iv);
        setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The threshold of four matches the collapsed limit in setText.
        if(tv.getLineCount() <= 4){
            iv.setVisibility(View.INVISIBLE);
        }else{
            iv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        isExpanded = !isExpanded;
        // Re-setting the same text applies the line limit and requests layout, so onLayout
        // re-evaluates the arrow's visibility.
        setText(tv.getText());
        iv.setImageResource(isExpanded ? R.drawable.foldable_textview_arrow_up : R.drawable.foldable_textview_arrow_down);
    }

    public void setText(CharSequence comment) {
        // When expanded, Integer.MAX_VALUE removes the line limit.
        tv.setMaxLines(isExpanded ? Integer.MAX_VALUE : 4);
        tv.setText(comment);
        tv.requestLayout();
    }
}
