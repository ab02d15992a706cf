/*
 * Wraps one BaseRichTextView in a React view group and pushes a converted MRNModuleTextModel to it
 * through MRNModuleTextViewUtils.updateView. The group is sized and placed to match that child
 * exactly.
 */
package com.dianping.gcmrnmodule.components.textview;

import android.content.Context;

import com.dianping.richtext.BaseRichTextView;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.paladin.PaladinResources;

public class MRNModuleTextView extends ReactViewGroup {

    protected BaseRichTextView textView;

    static {
        PaladinResources.register("f14f4462034bf805adefe1b2c56e076e");
    }

    public MRNModuleTextView(Context context) {
        super(context);
        textView = new BaseRichTextView(context);
        addView(textView);
    }

    /**
     * A null model leaves the view unchanged.
     */
    public void update(MRNModuleTextModel model) {
        if (model != null) {
            MRNModuleTextViewUtils.updateView(textView, model);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs go to the child unchanged, so the group takes the text view's
        // measured size.
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(textView.getMeasuredWidth(), textView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Placed at the group's own origin, whatever bounds the group was given.
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
    }
}
