/*
 * Compound view for one marketing entry: an image, title, subtitle, content, unit and a function
 * label, each set through its own setter. The one- and two-argument constructors chain to the
 * three-argument one, which inflates the layout into this view and stores the child views by id.
 * setCustomMarketingPic picks a background image from a numeric type, and
 * setCustomMarketingFunctionStyle toggles the function label's background.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 * 自定义营销活动页控件
 */
public class CustomMarketingItem extends LinearLayout {
    private ImageView customMarketingPic;
    private TextView customMarketingTitle;
    private TextView customMarketingSubtitle;
    private TextView customMarketingContent;
    private TextView customMarketingUnit;
    private TextView customMarketingFunction;

    static {
        b.a("89de2977589d4d7118f03b175af8375a");
    }

    public CustomMarketingItem(Context context) {
        this(context, null);
    }

    public CustomMarketingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomMarketingItem(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        // Must run before the findViewById calls, which look up children that the inflated layout
        // adds; if an overriding layout lacks one of these ids the field stays null and its setter
        // throws NullPointerException.
        inflateLayout(context);
        customMarketingPic = (ImageView) findViewById(R.id.custom_marketing_pic);
        customMarketingTitle = (TextView) findViewById(R.id.custom_marketing_title);
        customMarketingSubtitle = (TextView) findViewById(R.id.custom_marketing_subtitle);
        customMarketingContent = (TextView) findViewById(R.id.custom_marketing_content);
        customMarketingUnit = (TextView) findViewById(R.id.custom_marketing_unit);
        customMarketingFunction = (TextView) findViewById(R.id.custom_marketing_function);

    }

    protected void inflateLayout(Context context) {
        inflate(context, b.a(R.layout.layout_custom_marketing_item), this);
    }

    public void setCustomMarketingTitle(String str)
    {
        customMarketingTitle.setText(str);
    }

    public void setCustomMarketingPic(int type)
    {
        // Types 1, 2 and 4 each select a drawable; any other value leaves the current background
        // unchanged.
        if(type == 1){ //type=1代表团购
            customMarketingPic.setBackgroundResource(b.a(R.drawable.groupon));
        }
        else if(type == 2){ //type=2代表营销
            customMarketingPic.setBackgroundResource(b.a(R.drawable.marketing));
        }
        else if(type == 4) {// type=4代表海报
            customMarketingPic.setBackgroundResource(b.a(R.drawable.haibao));
        }
    }

    public void setCustomMarketingSubtitle(String str)
    {
        customMarketingSubtitle.setText(str);
    }

    public void setCustomMarketingContent(String str)
    {
        customMarketingContent.setText(str);
    }

    public void setCustomMarketingFunction(String str)
    {
        customMarketingFunction.setText(str);
    }

    public void setCustomMarketingUnit(String str)
    {
        customMarketingUnit.setText(str);
    }

    public void setCustomMarketingFunctionStyle(boolean isWriting)
    {
        // True applies the function background drawable; false removes the background entirely.
        if(isWriting){
            customMarketingFunction.setBackgroundResource(b.a(R.drawable.custom_marketing_function_bg));
        }
        else {
            customMarketingFunction.setBackgroundDrawable(null);
        }
    }

}
