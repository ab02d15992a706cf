package com.dianping.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.dppos.R;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

/**
 * A screen whose content is a pull-to-refresh list (the view with id "list" of its layout).
 * Taps on its rows go to onItemClick. Pulling the list calls onPullToRefresh, where the screen reloads; the screen ends the refresh
 * with listView.onRefreshComplete() when its request is answered.
 */
public class BasePtrListActivity extends MerchantActivity implements AdapterView.OnItemClickListener {

    protected PullToRefreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setOnItemClickListener(this);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<android.widget.ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
                    onPullToRefresh();
                }
            });
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.base_ptr_list);
    }

    /** A tap on a row of the list. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /** Called when the merchant pulls the list down; the screen reloads its first page. */
    protected void onPullToRefresh() {
    }
}
