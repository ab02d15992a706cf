/*
 * Base for bill list fragments whose pull-to-refresh list is sized to its content. A handler bound
 * to the thread that creates the fragment reacts to any message by setting the list height to the
 * measured sum of its rows plus dividers; setListViewHeight sets a fixed height instead.
 */
package com.dianping.merchant.t.bill.newbill;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.paladin.b;

public class BillManageBaseFragment extends BasePtrListFragment {
	/** 收到消息时按子项高度重设列表高度 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			setListViewHeightBasedOnChildren(listView);
		};
	};

	static {
		b.a("717902cbadf40f313505e527c6581d7f");
	}

	/**
	 * Each row view is built fresh and measured with measure(0, 0), meaning unspecified width and
	 * height, then dividers between rows are added: 4 rows of 120px with 6px dividers give 480 + 3
	 * * 6 = 498px. An empty adapter gives a height of 0, and a null list is left alone.
	 */
	public void setListViewHeightBasedOnChildren(PullToRefreshListView listView) {
		if (listView == null)
			return;
		Adapter listAdapter = listView.getRefreshableView().getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getRefreshableView().getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 直接设置列表高度
	 */
	protected void setListViewHeight(PullToRefreshListView listView, int height) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}
}
