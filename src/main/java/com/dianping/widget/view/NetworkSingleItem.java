/*
 * A list item view that carries analytics fields and reports a "tap" event when a click is
 * handled. The setGAString overloads set an element name together with either an ordering title
 * and index or a GAUserInfo. The getters expose these values, and performClick passes the view
 * itself to GAHelper.instance().statisticsEvent.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import com.dianping.widget.NetworkBasicSingleItem;

/**
 * 实现ga监控的viewgroup
 * 
 */
public class NetworkSingleItem extends NetworkBasicSingleItem {
	
	private String mGAElementString = null;
	private GAUserInfo mGaUserInfo = new GAUserInfo();
	private String mTitle = null;
	/**
	 * Integer.MAX_VALUE marks an item with no position to report. The two-argument title overload
	 * also passes this value.
	 */
	private Integer mIndex = Integer.MAX_VALUE;
	
	public NetworkSingleItem(Context context) {
		super(context);
	}
	
	public NetworkSingleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 设置ga上报时的key-value，如果需要对某个列表项的顺序进行上报，则请使用以下API：
	 * for instance: setGAString("poi_list_item", title, i + 1)
	 * 
	 * setGAString(String elementName, String title, int index)	
	 * @param elementName
	 */
	public void setGAString(String elementName) {
		mGAElementString = elementName;
	}

	/**
	 * 设置ga上报时的key-value，包括顺序上报的title和index，会作为顺序上报条目的第一个和第二个参数
	 * for instance: setGAString("poi_list_item", title, i + 1);
	 * @param elementName
	 * @param title
	 * @param index
	 */
	public void setGAString(String elementName, String title, int index) {
		mGAElementString = elementName;
		mTitle = title;
		mIndex = index;
	}
	
	public void setGAString(String elementName, String title) {
		setGAString(elementName, title, Integer.MAX_VALUE);
	}

	/**
	 * 获取ga上报时用于顺序上报的title字段，用于子view的事件上报
	 * @return
	 */
	public String getGATitle() {
		return mTitle;
	}

	/**
	 * 获取ga用于顺序上报的index字段
	 * @return
	 */
	public Integer getGAIndex() {
		return mIndex;
	}	
	
	/**
	 * Replaces the default GAUserInfo. Title and index keep whatever values they had before.
	 */
	public void setGAString(String parentelement, GAUserInfo ui) {

		mGAElementString = parentelement;
		mGaUserInfo = ui;
	}
	
	/**
	 * 获取ga事件上报时用以区分的字段信息
	 * @return
	 */
	public String getGAString() {
		return mGAElementString;
	}

	public GAUserInfo getGAUserInfo() {
		return mGaUserInfo;
	}

	/**
	 * 重写ga事件上报时的performClick方法
	 */
	@Override
	public boolean performClick(){
		
		boolean handle = super.performClick();
		// Only a click that a listener handled is reported, so a view with no click listener sends
		// nothing.
		if (handle) {
			GAHelper.instance().statisticsEvent(this, "tap");
		}
		return handle;
	}
}
