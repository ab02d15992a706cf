/*
 * Builds one TabItemView per TabItem and forwards refresh, pause and guide-layer updates to every
 * view. Views are created only the first time notifyDataSetChanged sees a non-empty list; later
 * calls just refresh the views that already exist.
 */
package com.dianping.base.entity;

import android.content.Context;

import com.dianping.archive.DPObject;
import com.dianping.base.widget.TabItemView;
import com.dianping.base.widget.TabView;
import com.dianping.utils.StringUtils3;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter {

	private List<TabItemView> tabItemViews;
	private List<TabItem> tabItems;
	private Context context;

	static {
		b.a("4db12722309c59c67ff4107e6e68ff76");
	}

	public TabAdapter(Context context) {
		this.context = context;
		this.tabItemViews = new ArrayList<TabItemView>();
	}

	public TabAdapter(Context context, TabView tabView, List<TabItem> items) {
		this(context);
		setTabItems(items);
	}

	public void setTabItems(List<TabItem> items) {
		// The caller's list is kept, not copied, so clear() and addTabItem change that same list.
		this.tabItems = items;
		notifyDataSetChanged();
	}

	public TabItemView getItemView(int position) {
		return this.tabItemViews.get(position);
	}

	/**
	 * Throws if setTabItems was never called, since tabItems starts out null.
	 */
	public int getCount() {
		return this.tabItems.size();
	}

	public void notifyDataSetChanged() {

		if (StringUtils3.isEmpty(tabItems)) {
			return;
		}

		// Items added to the list after views exist get no view here; addTabItem creates its view
		// itself.
		if (this.tabItemViews.size() == 0) {
			for (TabItem item : this.tabItems) {
				addTabItemView(item);
			}
		} else {
			for (TabItemView tabItemView : tabItemViews) {
				tabItemView.updateView();
			}
		}
	}

	public void onHostPause() {
		for (TabItemView tabItemView : tabItemViews) {
			tabItemView.onHostPause();
		}
	}

	public void notifyTabGuideLayerDataChanged(DPObject data) {
		for (TabItemView tabItemView : tabItemViews) {
			tabItemView.updateGuideLayer(data);
		}
	}

	private void addTabItemView(TabItem item) {
		TabItemView itemView = new TabItemView(context);
		itemView.setTabData(item);
		tabItemViews.add(itemView);
	}

	public void clear() {
		if (tabItems != null) {
			tabItems.clear();
		}
		if (tabItemViews != null) {
			tabItemViews.clear();
		}
	}
	
	/**
	 * Requires that setTabItems was called earlier with a mutable list.
	 */
	public void addTabItem(TabItem item) {
		this.tabItems.add(item);
		addTabItemView(item);
		
		notifyDataSetChanged();
	}

}
