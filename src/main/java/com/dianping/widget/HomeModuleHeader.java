/*
 * Header row for a home module with a title and a show-more button, exposing setters for the
 * title, the button text and the button's click handler.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class HomeModuleHeader extends LinearLayout{
    private TextView tvTitle;
    private Button btnShowMore;

    static {
        b.a("936c33af58cab7d419d7f1932badc0b1");
    }

    /**
     * Both shorter constructors delegate to the three-argument one, so the layout is inflated once
     * whichever is used.
     */
    public HomeModuleHeader(Context context) {
        this(context, null);
    }

    public HomeModuleHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeModuleHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Attaching to this view makes the title and button its children so findViewById finds
        // them; the setters depend on this having run.
        LayoutInflater.from(context).inflate(b.a(R.layout.home_module_header), this, true);
        tvTitle = (TextView) findViewById(R.id.tv_module_title);
        btnShowMore = (Button) findViewById(R.id.btn_show_more);
    }

    public void setTitleText(CharSequence text) {
        tvTitle.setText(text);
    }

    public void setItemOnClickListener(View.OnClickListener listener) {
        btnShowMore.setOnClickListener(listener);
    }

    public void setItemText(CharSequence text) {
        btnShowMore.setText(text);
    }
}
