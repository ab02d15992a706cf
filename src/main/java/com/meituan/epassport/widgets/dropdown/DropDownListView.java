/*
 * List view for the drop-down popup whose height never exceeds 60% of the display height, whatever
 * height the parent allows.
 */
package com.meituan.epassport.widgets.dropdown;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DropDownListView extends ListView {

    static {
        com.meituan.android.paladin.b.a("69dbe9024128d7737a6ebc46e9077313");
    }

    public DropDownListView(Context context) {
        super(context);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropDownListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced. AT_MOST lets a short list stay shorter; for
        // example, on a 2000-pixel-high display the list is at most 1200 pixels tall.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(getContext().getResources().getDisplayMetrics().heightPixels * 0.6), MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
