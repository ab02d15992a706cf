/*
 * Base for bill list fragments that resize their pull-to-refresh list to the summed height of all
 * rows, so the whole list is laid out at once. Any message sent to handler triggers that
 * remeasure, which lets subclasses resize after adapter data changes.
 */
package com.dianping.bill;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.paladin.b;

public class BillManageBaseFragment extends BasePtrListFragment {

    static {
        b.a("09fb8a418a810e27ac1ccad72a8bdfa9");
    }

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message's contents are ignored; every message just remeasures.
            setListViewHeightBasedOnChildren(listView);
        }
    };

    public void setListViewHeightBasedOnChildren(PullToRefreshListView listView) {
        if (listView == null)
            return;
        Adapter listAdapter = listView.getRefreshableView().getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Zero specs are UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Three 50px rows with a 2px divider give 150 + 2 * 2 = 154. The max keeps an empty
        // adapter at zero instead of a negative divider total.
        params.height = totalHeight + (listView.getRefreshableView().getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    protected void setListViewHeight(PullToRefreshListView listView, int height) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }
}
