/*
 * Swaps the plain list for a pull-to-refresh list and registers itself as that view's refresh
 * listener. After the base class has wired the list, it hides the indicator and pull image and
 * sets a loading background, and it ends the refresh animation when a request finishes.
 */
package com.meituan.android.paycommon.lib.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.pulltorefresh.PayPullToRefreshBase;
import com.meituan.android.paycommon.lib.pulltorefresh.PayPullToRefreshListView;

public abstract class PayRefreshListFragment extends PayListFragment implements PayPullToRefreshBase.OnRefreshListener2<ListView> {

    private PayPullToRefreshListView mRefreshListView;

    public PayPullToRefreshListView getRefreshListView() {
        return mRefreshListView;
    }

    @Override
    protected View createListView() {
        // Called from onCreateView() through initListLayout(), so mRefreshListView is set before
        // onViewCreated() uses it.
        mRefreshListView = new PayPullToRefreshListView(getActivity());
        mRefreshListView.setOnRefreshListener(this);
        return mRefreshListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs ensureList() first, so the list is wired to the adapter before the refresh
        // view is styled.
        super.onViewCreated(view, savedInstanceState);

        getRefreshListView().setShowIndicator(false);
        getRefreshListView().setFrameImageBackground(getResources().getDrawable(R.drawable.paycommon__list_refresh_loading));
        getRefreshListView().setPullImageVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestFinal(int requestCode) {
        // The base class shows the list first, and then the pull-to-refresh view is told the
        // refresh is over, after success or failure alike.
        super.onRequestFinal(requestCode);
        getRefreshListView().onRefreshComplete();
    }
}
