/*
 * A tab item view holding a title and an underline image. Its one behaviour is setTabSelected,
 * which switches the title between bold paybase__base_green text with the underline shown and
 * plain paybase__text_color_3 text with the underline removed.
 */
package com.meituan.android.paybase.widgets.tabView;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.paybase.R;

/**
 * Description:TabItem
 */

public class SimpleTabItem extends RelativeLayout implements TabItem {

    private TextView titleView;
    private ImageView underline;
    private TextPaint paint;

    public SimpleTabItem(Context context) {
        this(context, null);
    }

    public SimpleTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.paybase__tab_item, this);
        titleView = (TextView) findViewById(R.id.tab_item_name);
        underline = (ImageView) findViewById(R.id.tab_item_underline);
        // The title's own TextPaint is kept so that fake bold can be toggled directly on it, and
        // the change affects only this TextView's drawing.
        paint = titleView.getPaint();
    }

    @Override
    public void setTabSelected(boolean isSelected) {
        if(isSelected) {
            paint.setFakeBoldText(true);
            titleView.setTextColor(getResources().getColor(R.color.paybase__base_green));
            underline.setVisibility(VISIBLE);
        } else {
            paint.setFakeBoldText(false);
            // GONE rather than INVISIBLE, so the underline takes no space while the tab is
            // unselected.
            underline.setVisibility(GONE);
            titleView.setTextColor(getResources().getColor(R.color.paybase__text_color_3));
        }
    }
}
