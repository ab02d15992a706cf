package com.sankuai.xm.ui.util.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that defines the common functionality between all Loading Layout
 * implementations.
 * 
 */
public interface ILoadingLayout {

	/**
	 * 设置放开刷新的文字
	 * @param releaseLabel 文字
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置下拉刷新的文字
	 * @param pullLabel 文字
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置刷新中的文字
	 * @param refreshingLabel 文字
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置上次刷新时间的文字
	 * @param lastUpdatedLabel 文字
	 */
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

	/**
	 * 设置正在刷新中的图标
	 * @param drawable 图片
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * 设置字体类型
	 * @param tf 字体类型
	 */
	public void setTextTypeface(Typeface tf);
}
