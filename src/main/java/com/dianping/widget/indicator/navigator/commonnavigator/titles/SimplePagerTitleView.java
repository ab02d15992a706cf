/*
 * Centres a single-line title with 10dp side padding and swaps its text colour between normalColor
 * and selectedColor as the navigator selects and deselects the tab.
 */
package com.dianping.widget.indicator.navigator.commonnavigator.titles;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.dianping.widget.indicator.navigator.commonnavigator.abs.IPagerTitleView;

/**
 * A tab title in one colour while unselected and another while selected.
 */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {

    /**
     * Protected so subclasses can apply these colours themselves.
     */
    protected int normalColor = 0xFF333333;
    protected int selectedColor = 0xFFFF6633;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, 0);
        setSingleLine();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        // Changing a colour repaints at once if it belongs to the current state.
        setTextColor(isSelected() ? selectedColor : normalColor);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        setTextColor(isSelected() ? selectedColor : normalColor);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // The selected flag is kept so the colour setters and subclasses can read the state
        // through isSelected.
        setSelected(true);
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setSelected(false);
        setTextColor(normalColor);
    }
}
