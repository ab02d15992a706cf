/*
 * A menu item that holds analytics labels (element string, optional title and index, user info)
 * and reports a "tap" event through GAHelper whenever a click is handled.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.paladin.b;

/**
 * 菜单项控件, 控件接口
 */
public class NetworkSingleItem extends NetworkBasicSingleItem {

    static {
        b.a("fcb6c7b1a73781fcecc9d64356a23914");
    }

    public NetworkSingleItem(Context context) {
        super(context);
    }

    public NetworkSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String mGAElementString = null;
    /**
     * Defaults to a fresh GAUserInfo; only the overload taking a GAUserInfo replaces it.
     */
    private GAUserInfo mGaUserInfo = new GAUserInfo();
    private String mTitle = null;
    /**
     * Integer.MAX_VALUE marks "no index"; only the three-argument setGAString sets a real one, and
     * the two-argument form resets it to this value.
     */
    private Integer mIndex = Integer.MAX_VALUE;

    public void setGAString(String gaElementString) {
        mGAElementString = gaElementString;
    }

    public void setGAString(String gaElementString, String title, int index) {
        mGAElementString = gaElementString;
        mTitle = title;
        mIndex = index;
    }

    public void setGAString(String gaElementString, String title) {
        setGAString(gaElementString, title, Integer.MAX_VALUE);
    }

    public String getGATitle() {
        return mTitle;
    }

    public Integer getGAIndex() {
        return mIndex;
    }

    public void setGAString(String gaElementString, GAUserInfo gaUserInfo) {
        mGAElementString = gaElementString;
        mGaUserInfo = gaUserInfo;
    }

    public String getGAString() {
        return mGAElementString;
    }

    public GAUserInfo getGAUserInfo() {
        return mGaUserInfo;
    }

    @Override
    public boolean performClick() {
        // super.performClick returns true only when a click listener ran, so taps on an item
        // without a listener are not logged.
        if (super.performClick()) {
            GAHelper.instance().statisticsEvent(this, "tap");
            return true;
        }
        return false;
    }

}
