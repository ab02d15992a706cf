/*
 * Row view with a title, a subtitle and a SwitchView, built from an inflated layout. The
 * constructor reads the two texts from XML attributes, then initView finds the child views and
 * shows those texts. The setters replace the texts later, and getSwitchView hands the switch to
 * callers, who set its state and listeners themselves.
 */
package com.dianping.my.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.widget.SwitchView;
import com.meituan.android.paladin.b;

/**
 * 两行标题和右侧Switch
 */
public class DoubleTitleItemWithSwitch extends LinearLayout {

    /**
     * Texts read from XML attributes. They are null when an attribute is absent, and they are only
     * used once, in initView.
     */
    private String titleText;
    private String subTitleText;
    private TextView titleView;
    private TextView subTitleView;
    private SwitchView switchView;

    static {
        b.a("a42e8e45d075a9eb0a4c0044aea4f213");
    }

    public DoubleTitleItemWithSwitch(Context context) {
        this(context, null);
    }

    public DoubleTitleItemWithSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleTitleItemWithSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, b.a(R.layout.double_title_item_with_switch), this);
        // Index 0 is the subtitle attribute and index 1 is the title, so the getString calls below
        // read 1 for titleText and 0 for subTitleText.
        int[] ATTRS = new int[]{
                R.attr.sub_title_text,
                R.attr.title_text
        };
        TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
        titleText = ta.getString(1);
        subTitleText = ta.getString(0);
        ta.recycle();

        // Runs after inflate so the child ids can be found, and after recycle because it only uses
        // the copied strings.
        initView();
    }

    private void initView(){
        titleView = (TextView)findViewById(R.id.double_line_title);
        subTitleView = (TextView)findViewById(R.id.double_line_sub_title);
        titleView.setText(titleText);
        subTitleView.setText(subTitleText);
        switchView = (SwitchView) findViewById(R.id.double_line_switch);
    }

    /**
     * This view keeps no switch state of its own; callers work on the returned SwitchView
     * directly.
     */
    public SwitchView getSwitchView(){
        return switchView;
    }

    public void setTitleText(CharSequence text){
        titleView.setText(text);
    }

    public void setSubTitleText(CharSequence text){
        subTitleView.setText(text);
    }
}
