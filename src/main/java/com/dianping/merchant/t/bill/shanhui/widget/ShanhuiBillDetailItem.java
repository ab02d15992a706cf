/*
 * LinearLayout that inflates a title and value pair of text views into itself and offers setters
 * for each text and its color. The XML constructor reads Title, Value and two color attributes
 * from the layout, and each color falls back to the same gray when absent. The code-only
 * constructor only inflates and finds the views, so texts and colors stay as the layout defines
 * them.
 */
package com.dianping.merchant.t.bill.shanhui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class ShanhuiBillDetailItem extends LinearLayout {

    static {
        b.a("645717fc4a80dea7cbe2064d54969dc8");
    }

    protected TextView titleView;
    protected TextView valueView;

    public ShanhuiBillDetailItem(Context context) {
        super(context);
        inflateLayout(context);
        titleView = (TextView) findViewById(R.id.title);
        valueView = (TextView) findViewById(R.id.value);
    }

    public ShanhuiBillDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);

        // The position of each attribute in this array is the index used below: 0 Color (value
        // color), 1 Color_title, 2 Title, 3 Value. Reordering the array without changing the
        // indexes would swap them.
        TypedArray styled = context.obtainStyledAttributes(attrs, new int[]{
                R.attr.Color, R.attr.Color_title,
                R.attr.Title, R.attr.Value
        });
        String title = styled.getString(2);
        String value = styled.getString(3);
        int valueColor = styled.getColor(0, 0xff878787);
        int titleColor = styled.getColor(1, 0xff878787);
        // Recycled once all four values are read; the TypedArray must not be used after this.
        styled.recycle();

        titleView = (TextView) findViewById(R.id.title);
        setTitle(title);
        setTitleCorlor(titleColor);

        valueView = (TextView) findViewById(R.id.value);
        setValue(value);
        setValueViewColor(valueColor);

    }

    /**
     * An override must still supply views with ids title and value, since both constructors look
     * them up right after this call.
     */
    protected void inflateLayout(Context context) {
        inflate(context, b.a(R.layout.shanhui_bill_detail_item), this);
    }

    public void setTitle(CharSequence t) {
        titleView.setText(t);
    }

    public void setValue(CharSequence t) {
        valueView.setText(t);
    }

    public void setValueViewColor(int c) {
        valueView.setTextColor(c);
    }

    public void setTitleCorlor(int c) {
        titleView.setTextColor(c);
    }



}
