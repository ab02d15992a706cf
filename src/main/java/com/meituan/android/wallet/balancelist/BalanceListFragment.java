/*
 * Shows the paged balance history with pull-down refresh and load-more. Each request asks for the
 * page at mOffset. The first page replaces the adapter data and later pages are appended, while
 * the server's page info advances mOffset and sets hasNext. Reaching the list end or tapping the
 * loading footer fetches the next page, and isPageLoading keeps requests from overlapping. A
 * pull-down during a load is held in mRefreshPending until that load returns. Tapping a row opens
 * a native detail screen or a web page, chosen by its withdrawNav.
 */
package com.meituan.android.wallet.balancelist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meituan.android.cashier.base.view.PointsLoopView;
import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;
import com.meituan.android.paycommon.lib.fragment.PayRefreshListFragment;
import com.meituan.android.paycommon.lib.pulltorefresh.PayPullToRefreshBase;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.wallet.base.model.bean.PageInfo;
import com.meituan.android.wallet.detail.commonDetail.CommonDetailActivity;
import com.meituan.android.wallet.index.WalletActivity;

import java.util.List;

public class BalanceListFragment extends PayRefreshListFragment implements AbsListView.OnScrollListener, IRequestCallback{

    /**
     * Page size used when the arguments carry no limit.
     */
    private static final int DEF_LIMIT = 20;
    private static final int IS_COMMON_DETAIL = 1;
    private static final int IS_WITHDRAW_DETAIL = 2;
    private TextView mFooterTextView;
    private int mLimit;
    /**
     * Offset of the next request. A value of 0 means a first page, which replaces the list instead
     * of appending.
     */
    private long mOffset;
    /**
     * True from refresh until the success or error callback. While set, scroll and footer loading
     * are blocked and pull-down is deferred.
     */
    private boolean isPageLoading = false;
    private PointsLoopView pointsLoopView;
    /**
     * Last visible end index seen by onScroll, used to skip repeated calls with the same range.
     */
    private int preLastVisibleItem;
    private boolean hasNext;
    /**
     * Set when a pull-down arrives during a load; that load's callback starts the reload from
     * offset 0.
     */
    private boolean mRefreshPending;

    public static BalanceListFragment newInstance() {
        BalanceListFragment fragment = new BalanceListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view has a new list, so the tip footer is added to every one.
        View tipFooter = LayoutInflater.from(getActivity())
                .inflate(R.layout.wallet__balance_footview, null, false);
        mFooterTextView = (TextView) tipFooter.findViewById(R.id.record_empty);
        // Added before the load-more footer, so the tip sits above it.
        getListView().addFooterView(tipFooter);
        getRefreshListView().setMode(PayPullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        getListView().setOnScrollListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mLimit = bundle.getInt("limit", DEF_LIMIT);
        } else {
            mLimit = DEF_LIMIT;
        }

        //load more
        View footer = View.inflate(getActivity(), R.layout.cashier__pay_list_footer_more, null);
        pointsLoopView = (PointsLoopView) footer.findViewById(R.id.more);
        // Tapping the footer continues or retries loading, but does nothing while a load runs.
        pointsLoopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPageLoading) {
                    loadNextPage();
                }

            }
        });
        getListView().addFooterView(footer);
        // Requests the page at the current mOffset, which is 0 for a new fragment.
        refresh();
    }

    @Override
    public void onRequestSucc(int tag, Object data) {
        super.onRequestSucc(tag, data);

        isPageLoading = false;
        // The loading footer is hidden after every success; only enableLoad, or an error while
        // more pages exist, shows it again.
        disableLoad();
        // A deferred pull-down wins. This response is not applied, and the reload from offset 0
        // starts instead.
        if (mRefreshPending) {
            mRefreshPending = false;
            onPullDownToRefresh(null);
            return;
        }
        BalanceListInfo balanceInfo = (BalanceListInfo) data;
        List<Balance> balanceList = balanceInfo.getCreditList();
        // mOffset still holds the offset this request was sent with, because it is only advanced
        // below.
        if (mOffset == 0) {
            setAdapterData(balanceList);
        } else {
            appendAdapterData(balanceList);
        }

        PageInfo pageInfo = balanceInfo.getPageInfo();
        // Without page info, mOffset and hasNext keep their old values. For example, offset 20
        // with hasMore 1 makes the next request start at 20 and allows load-more.
        if (pageInfo != null) {
            mOffset = pageInfo.getOffset();
            hasNext = pageInfo.getHasMore() > 0;
        }

        TextView textView = (TextView) getDataEmptyView().findViewById(R.id.record_empty);
        View mHeader = getDataEmptyView().findViewById(R.id.data_empty);
        // An empty list with a tip shows the tip in place of the empty view's header. A null list
        // or a missing tip keeps the header.
        if (balanceList != null && balanceList.isEmpty() && !TextUtils.isEmpty(balanceInfo.getFootTip())) {
            textView.setVisibility(View.VISIBLE);
            mHeader.setVisibility(View.GONE);
            textView.setText(balanceInfo.getFootTip());
        } else {
            textView.setVisibility(View.GONE);
            mHeader.setVisibility(View.VISIBLE);
        }

        // The footer tip shows whenever the server sends one, whether or not the list is empty.
        if (getListView() != null &&
                !TextUtils.isEmpty(balanceInfo.getFootTip())) {
            mFooterTextView.setText(balanceInfo.getFootTip());
            mFooterTextView.setVisibility(View.VISIBLE);
        } else {
            mFooterTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestException(int tag, Exception error) {
        super.onRequestException(tag, error);
        ExceptionUtils.handleException(getActivity(), error, WalletActivity.class);
        // mOffset is left unchanged, so a tap on the reset footer retries the same page. The
        // footer is shown only if more pages are expected.
        isPageLoading = false;
        pointsLoopView.stopLoop();
        pointsLoopView.setText(R.string.wallet__click_load_more);
        if (hasNext) {
            pointsLoopView.setVisibility(View.VISIBLE);
        }
        // A deferred pull-down still starts after a failed load.
        if (mRefreshPending) {
            mRefreshPending = false;
            onPullDownToRefresh(null);
        }
    }

    @Override
    public void onPullDownToRefresh(PayPullToRefreshBase<ListView> refreshView) {
        // Starts over from the first page, so onRequestSucc replaces the list instead of
        // appending.
        // A request already in flight is answered first; the reload then starts when it returns.
        if (isPageLoading) {
            mRefreshPending = true;
            return;
        }
        // Resetting the offset makes the next success replace the list.
        mOffset = 0;
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PayPullToRefreshBase<ListView> refreshView) {
        // ignored
    }

    @Override
    public void refresh() {
        isPageLoading = true;
        new BalanceListRequest(mOffset).exe(this, 1);
    }

    @Override
    protected PayBaseAdapter createBaseListAdapter() {
        return new BalanceListAdapter(getActivity());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        Balance balance = ((BalanceListAdapter)getListAdapter()).getItem(position);
        // Rows with withdrawNav 1 pass businessType, objId and objType to CommonDetailActivity.
        // Rows with 2 open their withdraw URL when it is present. Other values do nothing.
        if (balance.getWithdrawNav() == IS_COMMON_DETAIL) {
            intent.setClass(getActivity(),CommonDetailActivity.class);
            bundle.putInt("businessType", balance.getBusinessType());
            bundle.putLong("objId", balance.getObjId());
            bundle.putInt("objType", balance.getObjType());
            intent.putExtras(bundle);
            startActivity(intent);
        } else  if (balance.getWithdrawNav() == IS_WITHDRAW_DETAIL){
            if (!TextUtils.isEmpty(balance.getWithdrawDetailUrl())) {
                WebViewActivity.openWithLinkedUrl(getActivity(), balance.getWithdrawDetailUrl());
            }
        }
    }

    @Override
    protected View createDataEmptyView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.wallet__balance_list_empty, null);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Scroll callbacks repeat often with the same range, so only a change of the visible end
        // is handled. For example, first 12 and 10 visible give 22. With a total of 22 that loads
        // the next page, provided hasNext is set and no load is running.
        if(preLastVisibleItem == firstVisibleItem+visibleItemCount) {
            return;
        }
        preLastVisibleItem = firstVisibleItem+visibleItemCount;
        boolean loadMore = visibleItemCount > 0
                && preLastVisibleItem >= totalItemCount
                && !isPageLoading && hasNext;
        if (loadMore) {
            loadNextPage();
        }

    }

    /**
     * Shows the spinning footer and requests the page at mOffset, which the last success already
     * advanced.
     */
    public void loadNextPage() {
        enableLoad();
        refresh();
    }

    public void enableLoad() {
        if (pointsLoopView != null) {
            pointsLoopView.setVisibility(View.VISIBLE);
            pointsLoopView.setText(R.string.wallet__loading_text);
            pointsLoopView.startLoop();
        }
    }

    public void disableLoad() {
        if (pointsLoopView != null) {
            pointsLoopView.stopLoop();
            pointsLoopView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }
}
