/*
 * Title bar whose content area is a custom tab view instead of a text title.
 * createTitleContentView, the base-class override, builds the tab, centres it and stores it, and
 * getDefaultDSCustomTitleTab hands that same tab to callers. Until createTitleContentView has run,
 * the getter returns null.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.dianping.widget.DSCustomTitleTab;
import com.dianping.zeus.widget.BaseTitleBar;

import org.json.JSONObject;

public class SaleStatTitleBar extends BaseTitleBar {


    DefaultDSCustomTitleTab defaultDSCustomTitleTab;

    public SaleStatTitleBar(Context context) {
        super(context);
    }

    public SaleStatTitleBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public DefaultDSCustomTitleTab createTitleContentView() {
        defaultDSCustomTitleTab = new DefaultDSCustomTitleTab(getContext());
        defaultDSCustomTitleTab.setGravity(Gravity.CENTER);
        return defaultDSCustomTitleTab;
    }

    public DefaultDSCustomTitleTab getDefaultDSCustomTitleTab() {
        return defaultDSCustomTitleTab;
    }

    /**
     * Meets the title-content interface with no-op setters and empty title text, so title text or
     * params given to it are dropped. getCalculatedWidth reports the current laid-out width, which
     * is 0 before layout.
     */
    public class DefaultDSCustomTitleTab extends DSCustomTitleTab implements ITitleContent {


        public DefaultDSCustomTitleTab(Context context) {
            super(context);
        }

        @Override
        public void setTitleText(String paramString) {

        }

        @Override
        public void setTitleContentParams(JSONObject paramJson) {

        }

        @Override
        public String getTitleText() {
            return "";
        }

        @Override
        public int getCalculatedWidth() {
            return getWidth();
        }
    }
}
