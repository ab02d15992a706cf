package com.dianping.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dianping.dppos.R;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

/**
 * A fragment whose view holds a pull-to-refresh list (id "list"). Pulling it calls
 * onPullToRefresh; the fragment ends the refresh with listView.onRefreshComplete(). A tap on a row
 * calls onItemClick.
 */
public class BasePtrListFragment extends MerchantFragment implements AdapterView.OnItemClickListener {

    protected PullToRefreshListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView = view == null ? null : (PullToRefreshListView) view.findViewById(R.id.list);
        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    onPullToRefresh();
                }
            });
            listView.setOnItemClickListener(this);
        }
        return view;
    }

    @Override
    public View onSetView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.base_ptr_list, container, false);
    }

    /** Called when the list is pulled down; the fragment reloads its first page. */
    protected void onPullToRefresh() {
    }

    /** A row of the list was tapped; the fragment opens what it shows. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
