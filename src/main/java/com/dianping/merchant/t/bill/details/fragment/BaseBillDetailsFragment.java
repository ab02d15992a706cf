/*
 * Base for the paged bill detail lists: each subclass supplies an adapter and a getReqList(start)
 * that sends one request and stores it in request. Responses are matched by identity against
 * request, appended to the adapter, and end the pull-to-refresh spinner. Pulling to refresh resets
 * the adapter.
 */
package com.dianping.merchant.t.bill.details.fragment;

import android.os.Bundle;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;

public abstract class BaseBillDetailsFragment extends BasePtrListFragment{
    /**
     * The one request in flight. Callbacks for any other request are ignored, and this field is
     * cleared before the result is handled.
     */
    MApiRequest request;
    BaseDPAdapter adapter;

    protected abstract void getReqList(int start) ;
    public abstract BaseDPAdapter getMyAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onActivityCreated, which runs later, binds it to the list.
        adapter = getMyAdapter();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setDividerHeight(0);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPullToRefresh() {
        adapter.reset();
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse res) {
        if (req == request) {
            request = null;
            // A missing result reaches the adapter as null with no message, unlike a failure,
            // which carries the error text.
            DPObject result = (DPObject) res.result();
            if (result != null)
                adapter.appendList(result, null);
            else
                adapter.appendList(null, null);
            if (listView != null)
                listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse res) {
        if (request == req) {
            request = null;
            adapter.appendList(null, res.message().content());
            if (listView != null)
                listView.onRefreshComplete();
        }
    }

}
