/*
 * A single list item view that carries analytics tags: an element id, an optional title and index,
 * and a GAUserInfo. It reports a "tap" through GAHelper when a click is handled. Integer.MAX_VALUE
 * marks an unset index, the same convention GAHelperDp uses.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.android.paladin.PaladinResources;

public class NovaBasicSingleItem extends NewBasicSingleItem {

	private String mGAElementString= null;
	private GAUserInfo mGaUserInfo = new GAUserInfo();

	private String mTitle = null;
	private Integer mIndex = Integer.MAX_VALUE;

	static {
		PaladinResources.register("365f17d5993e1790beaedb2457a26962");
	}

	public NovaBasicSingleItem(Context context) {
		super(context);
	}

	public NovaBasicSingleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGAString(String ele_id) {
		mGAElementString = ele_id;
	}

	/**
	 * 
	 * 
	 * @param ele_id 第一层
	 * @param title  第二层
	 * @param index  第三层
	 */
	public void setGAString(String ele_id, String title, int index){
		mGAElementString = ele_id;
		this.mTitle = title;
		this.mIndex = index;
	}

	/**
	 * 
	 * @param ele_id 第一层
	 * @param title  第二层
	 */
	public void setGAString(String ele_id, String title){
		setGAString(ele_id, title, Integer.MAX_VALUE);
	}
	
	public String getGATitle() {
		return mTitle;
	}
	
	public Integer getGAIndex() {
		return mIndex;
	}

	/**
	 * Replaces the item's user info object; the title and index set by the other overloads stay as
	 * they were.
	 */
	public void setGAString(String string, GAUserInfo gaUserInfo) {
		mGAElementString = string;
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
		// The tap is reported only when super.performClick returns true, so a click that is not
		// handled sends nothing.
		if(super.performClick()) {
			GAHelper.instance().statisticsEvent(this, "tap");
			return true;
		}
		return false;
	}

}
