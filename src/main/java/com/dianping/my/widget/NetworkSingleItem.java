/*
 * List item that carries analytics tagging data and reports a tap event when a click is handled.
 * The setGAString overloads store an element string, either with an optional title and index or
 * with a GAUserInfo. The getters expose those values, and performClick passes this view to
 * GAHelper when a click succeeds.
 */
package com.dianping.my.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.paladin.b;

public class NetworkSingleItem extends NetworkBasicSingleItem {

    private String mGAElementString = null;
    /**
     * Starts as an empty GAUserInfo, so getGAUserInfo returns non-null until the GAUserInfo
     * overload replaces it with whatever is passed.
     */
    private GAUserInfo mGaUserInfo = new GAUserInfo();

    private String mTitle = null;
    /**
     * Integer.MAX_VALUE marks that no index was given; the two-argument overload also stores this
     * value.
     */
    private Integer mIndex = Integer.MAX_VALUE;

    static {
        b.a("3d663965effb8036cd3e77cbc2a19f85");
    }

    public NetworkSingleItem(Context context) {
        super(context);
    }

    public NetworkSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGAString(String elementString) {
        mGAElementString = elementString;
    }

    public void setGAString(String element, String title, int index) {
        mGAElementString = element;
        mTitle = title;
        mIndex = index;
    }

    public void setGAString(String element, String title) {
        setGAString(element, title, Integer.MAX_VALUE);
    }

    public String getGATitle() {
        return mTitle;
    }

    public Integer getGAIndex() {
        return mIndex;
    }

    public void setGAString(String elementString, GAUserInfo gaUserInfo) {
        mGAElementString = elementString;
        mGaUserInfo = gaUserInfo;
    }

    public String getGAString() {
        return mGAElementString;
    }

    public GAUserInfo getGAUserInfo() {
        return mGaUserInfo;
    }

    /**
     * Logs the tap only when super.performClick returned true, meaning a click listener ran.
     * Otherwise nothing is logged and false is returned.
     */
    @Override
    public boolean performClick() {
        if (super.performClick()) {
            GAHelper.instance().statisticsEvent(this, "tap");
            return true;
        }
        return false;
    }

}
