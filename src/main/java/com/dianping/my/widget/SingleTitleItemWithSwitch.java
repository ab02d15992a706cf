/*
 * Row view with one title, a hint text and a SwitchView. The constructor inflates the layout and
 * reads the title attribute from XML, then initView finds the child views and applies the title.
 * The hint starts as the layout defines it and changes only through setHintText.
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
 * 一行标题的switch
 */
public class SingleTitleItemWithSwitch extends LinearLayout {

    private String titleText;
    private TextView title;
    private TextView hint;
    private SwitchView switchView;

    static {
        b.a("3d2a59d1eb2fd956134874de723c7fbc");
    }

    public SingleTitleItemWithSwitch(Context context) {
        this(context, null);
    }

    public SingleTitleItemWithSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleTitleItemWithSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, b.a(R.layout.single_title_item_with_switch), this);
        // There is only one attribute, so index 0 is the title. If it is missing, titleText is
        // null and the title view shows nothing.
        int[] ATTRS = new int[]{
                R.attr.title
        };
        TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
        titleText = ta.getString(0);
        ta.recycle();

        // Runs after inflate so the child ids can be found. findViewById infers the view type
        // here, so no casts are needed.
        initView();
    }

    private void initView() {
        title = findViewById(R.id.line_item_title);
        switchView = findViewById(R.id.line_item_switch);
        title.setText(titleText);
        hint = findViewById(R.id.line_item_hint_text);
    }

    public void setTitleText(CharSequence text) {
        title.setText(text);
    }

    /**
     * The switch is handed to callers, who set its state and listeners; this view holds none of
     * that state.
     */
    public SwitchView getSwitchView() {
        return switchView;
    }

    public void setHintText(CharSequence text) {
        hint.setText(text);
    }
}
