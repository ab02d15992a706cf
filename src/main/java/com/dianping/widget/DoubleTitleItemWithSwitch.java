/*
 * Row with a title, a subtitle and a SwitchView. The texts come from the title_text and
 * sub_title_text XML attributes and can be replaced later through the setters. The switch is
 * handed out through getSwitchView so callers can attach their own handling.
 */
package com.dianping.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class DoubleTitleItemWithSwitch extends LinearLayout {

    static {
        b.a("df0dfee29fd0dfc7a8d9fef1de956927");
    }

    private TextView titleView;
    private TextView subTitleView;
    private SwitchView switchView;

    private String titleText;
    private String subTitleText;

    /**
     * Both shorter constructors delegate down to the three-argument one, so inflation and
     * attribute reading happen once in every case.
     */
    public DoubleTitleItemWithSwitch(Context context) {
        this(context, null);
    }

    public DoubleTitleItemWithSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleTitleItemWithSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, b.a(R.layout.double_title_item_with_switch), this);
        // Values are read by position in the requested array, so index 0 is sub_title_text and
        // index 1 is title_text. Reordering the array means swapping these indexes.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[] {R.attr.sub_title_text, R.attr.title_text});
        titleText = array.getString(1);
        subTitleText = array.getString(0);
        array.recycle();
        // initView must run after inflate, because it looks up the child views the layout just
        // added. An attribute left unset gives null, which setText shows as empty.
        initView();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.double_line_title);
        subTitleView = (TextView) findViewById(R.id.double_line_sub_title);
        titleView.setText(titleText);
        subTitleView.setText(subTitleText);
        switchView = (SwitchView) findViewById(R.id.double_line_switch);
    }

    public SwitchView getSwitchView() {
        return switchView;
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setSubTitleText(CharSequence text) {
        subTitleView.setText(text);
    }
}
