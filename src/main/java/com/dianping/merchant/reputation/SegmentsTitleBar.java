/*
 * Title bar whose content area is a ReputationTitleTab subclass. The base title bar's factory
 * method creates it, and this class keeps it for later access. The inner tab satisfies
 * ITitleContent with no-op title text and params, and reports its live width.
 */
package com.dianping.merchant.reputation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.dianping.merchant.widget.ReputationTitleTab;
import com.dianping.titans.widget.BaseTitleBar;

import org.json.JSONObject;

class SegmentsTitleBar extends BaseTitleBar
{
    public SegmentsTitleBar(Context context)
    {
        super(context);
    }

    public SegmentsTitleBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    DefaultCustomTitleTab defaultCustomTitleTab;

    @Override
    public DefaultCustomTitleTab createTitleContentView()
    {
        // Kept in a field so getDefaultDSCustomTitleTab can return it; that getter returns null
        // until this method runs.
        defaultCustomTitleTab = new DefaultCustomTitleTab(getContext());
        defaultCustomTitleTab.setGravity(Gravity.CENTER);
        return defaultCustomTitleTab;
    }

    public DefaultCustomTitleTab getDefaultDSCustomTitleTab() {return defaultCustomTitleTab;}
    public class DefaultCustomTitleTab extends ReputationTitleTab implements ITitleContent
    {
        public DefaultCustomTitleTab(Context context)
        {
            super(context);
        }

        @Override
        public void setTitleText(String title)
        {

        }

        @Override
        public String getTitleText()
        {
            return "";
        }

        @Override
        public int getCalculatedWidth()
        {
            // The current laid-out width, so it is 0 before the first layout pass.
            return getWidth();
        }

        @Override
        public void setTitleContentParams(JSONObject paramJson)
        {

        }
    }

}
