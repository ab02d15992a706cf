/*
 * Shows wallet withdrawal records as a paged list: pull-down reloads from the start, and reaching
 * the list end or tapping the bottom footer loads the next page. Every load goes through
 * refresh(), which sends a WithdrawListRequest for the current mOffset. onRequestSucc replaces the
 * adapter data when that offset was zero and appends otherwise, then takes the next offset and the
 * has-more flag from the response's page info. isPageLoading marks an in-flight next-page load; a
 * pull-down arriving meanwhile is parked in mRefreshPending and replayed once that request
 * succeeds or fails.
 */
package com.meituan.android.wallet.withdrawlist;

import android.content.Context;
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
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;
import com.meituan.android.paycommon.lib.fragment.PayRefreshListFragment;
import com.meituan.android.paycommon.lib.pulltorefresh.PayPullToRefreshBase;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.wallet.base.model.bean.PageInfo;
import com.meituan.android.wallet.detail.withdrawDetail.WithdrawDetailActivity;
import com.meituan.android.wallet.index.WalletActivity;

import java.util.List;

/**
 * 提现列表界面
 */
public class WithdrawalListFragment extends PayRefreshListFragment implements AbsListView.OnScrollListener {

    private static final int DEF_LIMIT = 20;

    /**
     * Offset sent with the next request; zero means first page, and after each success it is taken
     * from the server's page info rather than counted locally.
     */
    private long mOffset;

    /**
     * Read from the "limit" argument, or DEF_LIMIT when the arguments or that key are absent.
     */
    private int mLimit;

    //上拉加载页
    private PointsLoopView pointsLoopView;

    //用来判断底部是否在加载中，加载中不加载
    private boolean isPageLoading = false;

    //列表底部的说明文字
    private TextView mFooterTextView;

    /**
     * 记录最后一次滑动后的最后可见列表item项内容
     */
    private int preLastVisibleItem;

    //是否有下一页
    private boolean hasNext;

    /**
     * Set when a pull-down arrives during a next-page load; that load's response is then discarded
     * and the reload starts.
     */
    private boolean mRefreshPending;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view has a new list, so the tip footer is added to every one.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 添加footerText，列表的最后一栏作为说明
        View footerView = inflater.inflate(R.layout.wallet__balance_footview, null, false);
        mFooterTextView = (TextView) footerView.findViewById(R.id.record_empty);
        getListView().addFooterView(footerView);
        getRefreshListView().setMode(PayPullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        Bundle args = getArguments();
        if (args != null) {
            mLimit = args.getInt("limit", DEF_LIMIT);
        } else {
            mLimit = DEF_LIMIT;
        }

        getListView().setOnScrollListener(this);
        // The second footer holds the loading indicator; tapping it starts a next-page load unless
        // one is already running.
        View view1 = View.inflate(getActivity(), R.layout.cashier__pay_list_footer_more, null);
        pointsLoopView = (PointsLoopView) view1.findViewById(R.id.more);
        pointsLoopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPageLoading) {
                    loadNextPage();
                }
            }
        });
        getListView().addFooterView(view1);
        // If mOffset is still zero, as on a new fragment, the result fills the list rather than
        // appending.
        refresh();
    }

    @Override
    public void onRequestSucc(int rld, Object data) {
        super.onRequestSucc(rld, data);
        isPageLoading = false;
        disableLoad();
        // A pull-down came in while this page was loading, so the page data is dropped and the
        // list reloads from offset zero.
        if (mRefreshPending) {
            mRefreshPending = false;
            onPullDownToRefresh(null);
            return;
        }
        WithdrawListInfo listInfo = (WithdrawListInfo) data;
        List<WithDraw> list = listInfo.getWithdrawList();
        // Checked before mOffset is overwritten below. Example: the first response sets mOffset to
        // the server's offset, say 20, so the next request sends 20 and its items are appended.
        if (mOffset == 0) {
            setAdapterData(list);
        } else {
            appendAdapterData(list);
        }
        PageInfo pageInfo = listInfo.getPageInfo();
        if (pageInfo != null) {
            mOffset = pageInfo.getOffset();
            // hasNext is true only for a positive has-more value; without page info, offset and
            // hasNext keep their previous values.
            hasNext = pageInfo.getHasMore() > 0;
        }
        // 设置空view和footview
        TextView textView = (TextView) getDataEmptyView().findViewById(R.id.record_empty);
        View emptyView = getDataEmptyView().findViewById(R.id.data_empty);
        // With an empty result and a non-empty tip, the tip text replaces the generic empty view;
        // otherwise the generic one shows.
        if (list != null && list.isEmpty() && !TextUtils.isEmpty(listInfo.getFootTip())) {
            textView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            textView.setText(listInfo.getFootTip());
        } else {
            textView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        }
        // The footer also shows the tip under non-empty lists whenever the server sends one.
        if (getListView() != null && !TextUtils.isEmpty(listInfo.getFootTip())) {
            mFooterTextView.setText(listInfo.getFootTip());
            mFooterTextView.setVisibility(View.VISIBLE);
        } else {
            mFooterTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestException(int rld, Exception data) {
        super.onRequestException(rld, data);
        ExceptionUtils.handleException(getActivity(), data, WalletActivity.class);
        isPageLoading = false;
        // On failure the indicator becomes a tap-to-load-more label, shown only while more pages
        // are known to exist, so the user can retry by tapping it.
        if (pointsLoopView != null) {
            pointsLoopView.stopLoop();
            pointsLoopView.setText(R.string.wallet__click_load_more);
            if (hasNext) {
                pointsLoopView.setVisibility(View.VISIBLE);
            }
        }
        if (mRefreshPending) {
            mRefreshPending = false;
            onPullDownToRefresh(null);
        }
    }

    @Override
    public void onPullDownToRefresh(PayPullToRefreshBase<ListView> refreshView) {
        // Resetting to 0 makes the next success replace the list instead of appending.
        // A page request in flight is answered first; the reload then starts when it returns.
        if (isPageLoading) {
            mRefreshPending = true;
            return;
        }
        mOffset = 0;
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PayPullToRefreshBase<ListView> refreshView) {

    }

    @Override
    protected PayBaseAdapter createBaseListAdapter() {
        return new WithdrawListAdapter(getActivity());
    }

    @Override
    public void refresh() {
        new WithdrawListRequest(mOffset).exe(this, 1);
    }

    @Override
    public void onListItemClick(ListView listview, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), WithdrawDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("objId", ((WithdrawListAdapter) getListAdapter()).getItem(position).getWithdrawId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected View createDataEmptyView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        return inflater.inflate(R.layout.wallet__balance_list_empty, null);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The callback fires repeatedly while scrolling; acting only when the last visible
        // position changes keeps one scroll from starting several loads.
        if (preLastVisibleItem == firstVisibleItem + visibleItemCount) {
            return;
        }
        preLastVisibleItem = firstVisibleItem + visibleItemCount;
        // Example: firstVisibleItem 15 plus visibleItemCount 5 gives 20; with totalItemCount 20,
        // no load running and hasNext true, the next page loads. The count includes the footer
        // views.
        boolean loadMore = visibleItemCount > 0 && (preLastVisibleItem >= totalItemCount) && !isPageLoading && hasNext;
        if (loadMore) {
            loadNextPage();
        }
    }

    public void loadNextPage() {
        // Set before the request so scrolling and footer taps cannot start a second load and a
        // pull-down is deferred.
        isPageLoading = true;
        enableLoad();
        refresh();
    }

    public void enableLoad() {
        if (pointsLoopView != null) {
            pointsLoopView.setText(R.string.wallet__loading_text);
            pointsLoopView.startLoop();
            pointsLoopView.setVisibility(View.VISIBLE);
        }
    }

    public void disableLoad() {
        if (pointsLoopView != null) {
            pointsLoopView.stopLoop();
            pointsLoopView.setVisibility(View.GONE);
        }
    }
}
