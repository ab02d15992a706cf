/*
 * Shows a paged list of cash tickets for one trade, lets the user pick one ticket or none, and
 * reports the pick through a callbacks object. onCreate reads the trade number, pay token and any
 * earlier chosen ticket from the arguments, and onViewCreated sends the first request. Every
 * request sends the shared offset and limit. A response either stores the first page and sets up
 * the title and header, or appends a later page to the stored list, then restores the earlier
 * choice. Scrolling to the end or tapping the footer loads more while offset is below total; the
 * confirm button sends the result.
 */
package com.meituan.android.cashier.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meituan.android.cashier.R;
import com.meituan.android.cashier.activity.MTCashierActivity;
import com.meituan.android.cashier.adapter.CashTicketSelectAdapter;
import com.dianping.utils.CollectionUtils;
import com.meituan.android.cashier.base.utils.Strings;
import com.meituan.android.cashier.base.view.PointsLoopView;
import com.meituan.android.cashier.callbacks.MTCashTicketSelectCallBacks;
import com.meituan.android.cashier.model.bean.CashTicket;
import com.meituan.android.cashier.model.bean.CashTicketSelectListInfo;
import com.meituan.android.cashier.model.request.CashTicketSelectRequest;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;
import com.meituan.android.paycommon.lib.fragment.PayListFragment;
import com.meituan.android.paycommon.lib.pulltorefresh.PayPullToRefreshBase;
import com.meituan.android.paycommon.lib.pulltorefresh.PayPullToRefreshListView;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;

import java.util.List;

public class MTCashTicketSelectFragment extends PayListFragment implements AbsListView.OnScrollListener, IRequestCallback, OnClickListener {

    /**
     * Set in onCreate only when the activity implements the interface, or later through
     * setSelectButtonCallback; while it is null, the confirm button does nothing.
     */
    MTCashTicketSelectCallBacks callbacks;
    public Button cashTicketSelectButton;
    public TextView cashTicketSelectPrice;
    private String tradeNo;
    private String payToken;
    private CashTicketSelectListInfo selectListInfo;
    /**
     * Zero means no first page has been handled yet. After each success it takes the page offset
     * from the response, and the next request sends that value.
     */
    private int offset;
    /**
     * Page size sent with every request.
     */
    private int limit = 20;
    private PointsLoopView pointsLoopView;
    /**
     * Index just past the last visible row at the previous onScroll call, so paging is checked
     * only when that index moves.
     */
    private int preLastVisibleItem;
    private int total;
    /**
     * True from refresh until a response or exception arrives; while it is true, scrolling does
     * not start another load.
     */
    private boolean isPageLoading = false;
    /**
     * Ticket chosen before this screen opened. It is cleared when the user taps any row or when it
     * is found in a loaded page.
     */
    private CashTicket lastChooseItem;
    public PayPullToRefreshListView pullToRefreshListView;
    public LinearLayout cashierCashTicketHeader;
    public TextView cashierCashTicketHeaderHelp;

    /**
     * These argument keys must match the ones read back in onCreate.
     */
    public static MTCashTicketSelectFragment newInstance(String tradeNo, String payToken, CashTicket chooseItem) {
        MTCashTicketSelectFragment ticketSelectFragment = new MTCashTicketSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("trade_number", tradeNo);
        bundle.putString("pay_token", payToken);
        bundle.putSerializable("cash_ticket_selected_item", chooseItem);
        ticketSelectFragment.setArguments(bundle);
        return ticketSelectFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        this.tradeNo = arguments.getString("trade_number");
        this.payToken = arguments.getString("pay_token");
        lastChooseItem = (CashTicket) arguments.getSerializable("cash_ticket_selected_item");
        if (getActivity() instanceof MTCashTicketSelectCallBacks) {
            callbacks = (MTCashTicketSelectCallBacks) getActivity();
        }
    }

    @Override
    protected View createListView() {
        // findViewByRootView must run before setViews, because setViews uses the fields it fills.
        View root = View.inflate(getActivity(), R.layout.cashier__cash_ticket_select_list, null);
        findViewByRootView(root);
        setViews();
        return root;

    }

    /**
     * find views
     */
    public void findViewByRootView(View root) {
        cashierCashTicketHeader = (LinearLayout) root.findViewById(R.id.cashier_cash_ticket_header);
        cashierCashTicketHeaderHelp = (TextView) root.findViewById(R.id.cashier_cash_ticket_header_help);
        cashTicketSelectPrice = (TextView) root.findViewById(R.id.cash_ticket_select_price);
        pullToRefreshListView = (PayPullToRefreshListView) root.findViewById(R.id.pull_to_refresh_view);
        cashTicketSelectButton = (Button) root.findViewById(R.id.cash_ticket_select_button);
    }

    /**
     * set veiws attrs
     */
    public void setViews() {
        // Pull-to-refresh is turned off. More pages come only from onScroll and the footer loader.
        pullToRefreshListView.setMode(PayPullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setShowIndicator(false);
        pullToRefreshListView.setFrameImageBackground(getResources().getDrawable(R.drawable.paycommon__list_refresh_loading));
        pullToRefreshListView.setOnScrollListener(this);
        // Underlines the help text so it reads as a link.
        cashierCashTicketHeaderHelp.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
        pullToRefreshListView.getRefreshableView().setDrawSelectorOnTop(false);
        pullToRefreshListView.setPullImageVisibility(View.INVISIBLE);
        cashTicketSelectButton.setOnClickListener(this);
    }

    @Override
    protected View createDataEmptyView() {
        View empty_view = LayoutInflater.from(getActivity()).inflate(R.layout.cashier__cash_ticket_list_empty_data, null);
        return empty_view;
    }

    public void setSelectButtonCallback(MTCashTicketSelectCallBacks callback) {
        this.callbacks = callback;
    }

    @Override
    protected PayBaseAdapter createBaseListAdapter() {
        return new CashTicketSelectAdapter(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sends the first request while offset is still 0, so its response takes the first-page
        // branch.
        refresh();
        View loadMore = View.inflate(getActivity(), R.layout.cashier__pay_list_footer_more, null);
        pointsLoopView = (PointsLoopView) loadMore.findViewById(R.id.more);
        // Tapping the footer loads the next page without checking isPageLoading, unlike the scroll
        // path.
        pointsLoopView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadNextPage();
                    }
                }
        );
        getListView().addFooterView(loadMore);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position >= 0) {
            // Tapping the selected row again clears the choice. For example, with chooseId 3, a
            // tap on row 3 sets it to -1 and shows the not-selected text; a tap on row 5 selects
            // 5.
            if (position == ((CashTicketSelectAdapter) getListAdapter()).getChooseId()) {
                ((CashTicketSelectAdapter) getListAdapter()).setChooseId(-1);
                setNoSelcetPrice();
            } else {
                ((CashTicketSelectAdapter) getListAdapter()).setChooseId(position);
                setSelectPrice(position);
            }
            // After any tap, the button reports only the adapter's choice, not the earlier ticket.
            lastChooseItem = null;
        }
    }

    private void setNoSelcetPrice() {
        cashTicketSelectPrice.setText(R.string.cashier__cash_ticket_not_select_price);
    }

    private void setSelectPrice(int position) {
        float price = ((CashTicketSelectAdapter) getListAdapter()).getItem(position).getValue();
        cashTicketSelectPrice.setText(getString(R.string.cashier__cash_ticket_used, Strings.getFormattedDoubleValue(price)));
    }

    /**
     * 初始化页面数据
     */
    @Override
    public void refresh() {
        // The request code 1 must match the case handled in onRequestSucc.
        isPageLoading = true;
        new CashTicketSelectRequest(tradeNo, payToken, offset, limit).exe(this, 1);
    }

    @Override
    public void onRequestException(int method, Exception exception) {
        super.onRequestException(method, exception);
        // Clearing the flag and hiding the loader lets a later scroll try the same page again; the
        // error is shown only while the fragment is attached.
        isPageLoading = false;
        disableLoad();

        if (isAdded())
            ExceptionUtils.handleException(getActivity(), exception, MTCashierActivity.class);

    }

    @Override
    public void onRequestSucc(int method, Object object) {
        super.onRequestSucc(method, object);
        switch (method) {
            case 1:
                // The flag and loader are reset before the attachment check, so a response that
                // arrives after detaching still clears the loading state.
                isPageLoading = false;
                disableLoad();
                if (!isAdded() || getView() == null) {
                    break;
                }
                // If the first response has no page info, offset stays 0 and the next response is
                // again handled as a first page.
                if (offset == 0) {
                    selectListInfo = (CashTicketSelectListInfo) object;
                    if (selectListInfo.getPageInfo() != null) {
                        offset = selectListInfo.getPageInfo().getOffset();
                        total = selectListInfo.getPageInfo().getTotal();
                    }
                    final String helpUrl = selectListInfo.getHelpUrl();
                    if (!TextUtils.isEmpty(selectListInfo.getPageTitle())) {
                        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(selectListInfo.getPageTitle());
                    }

                    List<CashTicket> list = selectListInfo.getCashTickets();
                    // An empty first page returns before the header, bottom bar and adapter data
                    // are set, and also skips restoring the earlier choice.
                    if (CollectionUtils.isEmpty(list)) {
                        break;
                    }

                    getView().findViewById(R.id.cashier_cash_ticket_header).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.cashier_cash_ticket_buttom).setVisibility(View.VISIBLE);

                    setAdapterData(list);

                    // The help link is wired only when both the help text and the URL are
                    // non-empty. Otherwise the header is still shown, but the help text stays
                    // unset.
                    if (!TextUtils.isEmpty(selectListInfo.getHelpInfo()) && !TextUtils.isEmpty(selectListInfo.getHelpUrl())) {
                        cashierCashTicketHeader.setVisibility(View.VISIBLE);
                        cashierCashTicketHeaderHelp.setText(selectListInfo.getHelpInfo());
                        cashierCashTicketHeaderHelp.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WebViewActivity.openWithLinkedUrl(getActivity(), helpUrl);
                            }
                        });

                    } else {
                        cashierCashTicketHeader.setVisibility(View.VISIBLE);
                    }

                } else {
                    CashTicketSelectListInfo newListInfo = (CashTicketSelectListInfo) object;
                    if (newListInfo.getPageInfo() != null) {
                        offset = newListInfo.getPageInfo().getOffset();
                        total = newListInfo.getPageInfo().getTotal();
                    }
                    List<CashTicket> ticketList = newListInfo.getCashTickets();
                    if (CollectionUtils.isEmpty(ticketList)) {
                        break;
                    }

                    // The stored list grows with every page, so getLastChooseItemPosition searches
                    // all loaded tickets.
                    List<CashTicket> lastTicketList = selectListInfo.getCashTickets();
                    lastTicketList.addAll(ticketList);
                    selectListInfo.setCashTickets(lastTicketList);

                    appendAdapterData(ticketList);

                }

                // If the earlier ticket is in the loaded pages, its row is selected. If not, its
                // value is still shown. For example, a ticket at index 25 is missing from page
                // one, so only its value shows; after page two loads it is found at 25 and
                // selected.
                if (lastChooseItem != null) {
                    int lastPosition = getLastChooseItemPosition(selectListInfo.getCashTickets());
                    if (lastPosition != -1) {
                        ((CashTicketSelectAdapter) getListAdapter()).setChooseId(lastPosition);
                        setSelectPrice(lastPosition);
                    } else {
                        cashTicketSelectPrice.setText(getString(R.string.cashier__cash_ticket_used, Strings.getFormattedDoubleValue(this.lastChooseItem.getValue())));
                    }
                } else {
                    // With no earlier ticket, the price text is reset only when nothing is chosen,
                    // so a user's pick survives when more pages are appended.
                    int chooseId = ((CashTicketSelectAdapter) getListAdapter()).getChooseId();
                    if (chooseId == -1) {
                        setNoSelcetPrice();
                    }
                }

                break;
        }
    }


    /**
     * Linear search that compares codes with ==. A match clears lastChooseItem, so the earlier
     * ticket is restored only once; this returns -1 when that ticket is null or not found.
     */
    int getLastChooseItemPosition(List<CashTicket> list) {

        if (lastChooseItem != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getCode() == lastChooseItem.getCode()) {
                    lastChooseItem = null;
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs only when the index past the last visible row changes, not on every scroll
        // callback.
        if (preLastVisibleItem != (firstVisibleItem + visibleItemCount)) {
            preLastVisibleItem = (firstVisibleItem + visibleItemCount);
            // Example: firstVisibleItem 10 and visibleItemCount 11 give 21; with totalItemCount
            // 21, no load running, offset 20 and total 45, the next page is requested.
            boolean loadNextPage = visibleItemCount > 0 && preLastVisibleItem >= totalItemCount && !isPageLoading
                    && this.offset < this.total;
            if (loadNextPage) {
                loadNextPage();
            }
        }
    }

    /**
     * 点击按钮之后修改外部选中的红包
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        switch (buttonId) {
            case R.id.cash_ticket_select_button:
                // -1 means no row is selected in the adapter.
                int chooseId = ((CashTicketSelectAdapter) getListAdapter()).getChooseId();
                if (callbacks != null) {
                    // With no row selected, the earlier ticket is sent if it is still set;
                    // otherwise the callback reports that no ticket was chosen.
                    if (chooseId == -1) {
                        if (lastChooseItem != null) {
                            callbacks.cashTicketSelectedCallback(this.lastChooseItem);
                        } else {
                            callbacks.cashTicketNotSelectCallback();
                        }
                    } else {
                        callbacks.cashTicketSelectedCallback(((CashTicketSelectAdapter) getListAdapter()).getItem(chooseId));
                    }
                }
                break;
        }
    }

    public void loadNextPage() {
        // Shows the footer loader, then requests with the current offset, which the last response
        // set.
        enableLoad();
        refresh();
    }


    public void enableLoad() {
        // Null until onViewCreated creates the footer, so calls made before then do nothing.
        if (pointsLoopView != null) {
            pointsLoopView.setVisibility(View.VISIBLE);
            pointsLoopView.setText(R.string.cashier__loading_text);
            pointsLoopView.startLoop();
        }
    }

    public void disableLoad() {
        if (pointsLoopView != null) {
            // Stops the animation before hiding the footer, on success and on failure alike.
            pointsLoopView.stopLoop();
            pointsLoopView.setVisibility(View.GONE);
        }
    }
}
