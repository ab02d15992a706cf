/*
 * Shows the user's cash tickets as a paged list, loading more when the list is scrolled to its end
 * or the footer is tapped. Each page comes from a request built from limit and offset. The first
 * response (offset 0) also fills the help menu item, the how-to-get text and link and the header
 * tip; later responses are appended. Tickets are reordered so valid ones (status 1) come first,
 * then a split-line entry (status 4), then the rest, with a status 0 placeholder when the first
 * page has no valid tickets. isPageLoading blocks overlapping requests, and offset and total from
 * the page info decide whether more pages remain.
 */
package com.meituan.android.wallet.cashticket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dianping.utils.CollectionUtils;
import com.meituan.android.cashier.base.view.PointsLoopView;
import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;
import com.meituan.android.paycommon.lib.fragment.PayListFragment;
import com.meituan.android.paycommon.lib.pulltorefresh.PayPullToRefreshBase;
import com.meituan.android.paycommon.lib.pulltorefresh.PayPullToRefreshListView;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.wallet.index.WalletActivity;

import java.util.ArrayList;
import java.util.List;

public class WalletCashTicketListFragment extends PayListFragment implements IRequestCallback,
    AbsListView.OnScrollListener {
  /**
   * Set from the first page's response; its ticket list is replaced by the sorted list, later
   * pages are appended to it, and it is handed to the adapter after each page.
   */
  private WalletCashTicketListInfo cashTicketListInfo;
  private PayPullToRefreshListView walletPullToRefreshView;
  /**
   * True from refresh until a success or failure callback; the scroll and footer triggers check it
   * so only one page request is in flight.
   */
  private boolean isPageLoading = false;
  private int limit = 20;
  /**
   * Both offset and total are overwritten from the server's page info after each successful page,
   * and scrolling loads more only while offset < total.
   */
  private int offset = 0;
  private int total;
  private PointsLoopView pointsLoopView;
  /**
   * End index (first visible + visible count) from the last onScroll call, so repeated callbacks
   * for the same window don't trigger loading again.
   */
  private int preLastVisibleItem;
  private String howGetCashTicketsUrl;
  private TextView walletCashTicketHeader;
  private TextView cashTicketHowToGet;
  private String helpUrl;
  private MenuItem helpMenuItem;
  private String howGetCashTicketsInfo;
  public static final int TAG_LIST = 1;
  /**
   * Set once a split line or the empty placeholder has been added; after that, later pages are
   * appended unsorted so no second marker is inserted.
   */
  private boolean hasSplitLine = false;
  private boolean emptyValidCashTicket = false;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    View loadMore = View.inflate(getActivity(), R.layout.cashier__pay_list_footer_more, null);
    pointsLoopView = (PointsLoopView) loadMore.findViewById(R.id.more);
    pointsLoopView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isPageLoading) {
          loadNextPage();
        }
      }
    });
    getListView().addFooterView(loadMore);
    // Loads the first page; offset is still 0, so the response takes the first-page branch.
    refresh();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // ActionBar Menu项
    inflater.inflate(R.menu.wallet__menu_cash_ticket_mine_help, menu);
    helpMenuItem = menu.findItem(R.id.cash_ticket_help);
    if (helpMenuItem != null) {
      // Hidden until a first-page response supplies a non-empty help title.
      helpMenuItem.setVisible(false);
    }
  }

  @Override
  protected PayBaseAdapter createBaseListAdapter() {
    return new WalletCashTicketListAdapter(getActivity());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    if (item.getItemId() == R.id.cash_ticket_help) {
      if (isAdded() && !TextUtils.isEmpty(helpUrl)) {
        WebViewActivity.openWithLinkedUrl(getActivity(), helpUrl);
        handled = true;
      }
    }
    // Falls back to the superclass when no help URL has arrived yet or the fragment is not added.
    return handled ? true : super.onOptionsItemSelected(item);
  }

  @Override
  protected View createListView() {
    final View root = View.inflate(getActivity(), R.layout.wallet__cash_ticket_list, null);
    findViewByRootView(root);
    setViews();
    return root;
  }

  private void findViewByRootView(View root) {
    walletPullToRefreshView = (PayPullToRefreshListView) root.findViewById(R.id.wallet_pull_to_refresh_view);
    walletCashTicketHeader = (TextView) root.findViewById(R.id.wallet_cash_ticket_header);
  }

  private void setViews() {
    // The pull gesture is turned off; paging is driven by onScroll and the footer instead.
    walletPullToRefreshView.setMode(PayPullToRefreshBase.Mode.DISABLED);
    walletPullToRefreshView.setShowIndicator(false);
    walletPullToRefreshView.setFrameImageBackground(getResources().getDrawable(R.drawable.paycommon__list_refresh_loading));
    walletPullToRefreshView.setOnScrollListener(this);
    walletPullToRefreshView.getRefreshableView().setDrawSelectorOnTop(false);
    walletPullToRefreshView.setPullImageVisibility(View.INVISIBLE);
  }

  @Override
  public void refresh() {
    isPageLoading = true;
    new WalletCashTicketListRequest(limit, offset).exe(this, TAG_LIST);
  }

  /**
   * Splits a page into valid (status 1) and other tickets, keeping their order within each group.
   * Example: statuses [2,1,3,1] become [1,1,4,2,3], where 4 is the inserted split-line entry. With
   * no valid tickets, a status 0 placeholder goes first only on the first page (offset 0) and only
   * once.
   */
  private List<WalletCashTicket> getSortedCashTickets(List<WalletCashTicket> cashTickets) {
    List<WalletCashTicket> validCashTickets = new ArrayList<>();
    List<WalletCashTicket> invalidCashTickets = new ArrayList<>();
    List<WalletCashTicket> newCashTickets = new ArrayList<>();
    for (WalletCashTicket item : cashTickets) {
      if (item.getStatus() == 1) {
        validCashTickets.add(item);
      } else {
        invalidCashTickets.add(item);
      }
    }
    if (!validCashTickets.isEmpty()) {
      newCashTickets.addAll(validCashTickets);
    } else if (!emptyValidCashTicket && offset == 0) {
      // placeholder entry shown when there are no valid tickets
      WalletCashTicket item = new WalletCashTicket();
      item.setStatus(0);
      newCashTickets.add(item);
      // The flag stops the placeholder from being added again and makes later pages skip sorting.
      emptyValidCashTicket = true;
    }
    if (!invalidCashTickets.isEmpty()) {
      // split line between valid and invalid tickets
      WalletCashTicket item = new WalletCashTicket();
      item.setStatus(4);
      hasSplitLine = true;
      newCashTickets.add(item);
    }
    newCashTickets.addAll(invalidCashTickets);
    return newCashTickets;
  }

  @Override
  protected View createDataEmptyView() {
    View empty_view = LayoutInflater.from(getActivity()).inflate(R.layout.wallet__cash_ticket_list_empty_data, null);
    cashTicketHowToGet = (TextView) empty_view.findViewById(R.id.wallet_cash_ticket_list_how_to_get);
    cashTicketHowToGet.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!TextUtils.isEmpty(howGetCashTicketsUrl)) {
          WebViewActivity.openWithLinkedUrl(getActivity(), howGetCashTicketsUrl);
        }
      }
    });
    return empty_view;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Example: first 10, visible 8 gives 18; with totalItemCount 18, no request in flight and
    // offset < total, the next page loads.
    if (preLastVisibleItem != firstVisibleItem + visibleItemCount) {
      preLastVisibleItem = firstVisibleItem + visibleItemCount;
      if (visibleItemCount > 0 && preLastVisibleItem >= totalItemCount && !isPageLoading && offset < total) {
        loadNextPage();
      }
    }
  }

  /**
   * Shows the footer's looping loading text, then requests the page at the current offset.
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
  public void onRequestSucc(int tag, Object resp) {
    super.onRequestSucc(tag, resp);
    switch (tag) {
      case TAG_LIST: {
        isPageLoading = false;
        disableLoad();
        // Offset 0 means the first page, so the help item, how-to-get text and header are rebuilt
        // from this response.
        if (offset == 0) {
          cashTicketListInfo = (WalletCashTicketListInfo) resp;
          //Cash_ticket_help
          if (!TextUtils.isEmpty(cashTicketListInfo.getHelpUrl())) {
            this.helpUrl = cashTicketListInfo.getHelpUrl();
          }
          howGetCashTicketsInfo = cashTicketListInfo.getHowGetCashTicketsInfo();
          this.howGetCashTicketsUrl = cashTicketListInfo.getHowGetCashTicketsUrl();
          if (cashTicketHowToGet != null) {
            cashTicketHowToGet.setText(howGetCashTicketsInfo);
          }
          if (helpMenuItem != null) {
            if (!TextUtils.isEmpty(cashTicketListInfo.getHelpInfo())) {
              helpMenuItem.setTitle(cashTicketListInfo.getHelpInfo());
              helpMenuItem.setVisible(true);
            } else {
              helpMenuItem.setVisible(false);
            }
          }
          // An empty first page skips the adapter and keeps offset and total at their initial
          // values, so offset < total stays false and scrolling loads no further pages.
          if (!CollectionUtils.isEmpty(cashTicketListInfo.getCashTickets())) {
            ((WalletCashTicketListAdapter) getListAdapter()).setCashTicketUrlAndInfo(howGetCashTicketsUrl,
                howGetCashTicketsInfo);
            List<WalletCashTicket> newCashTicketList = getSortedCashTickets(cashTicketListInfo.getCashTickets());
            // The sorted list replaces the response's own list so later pages can be appended to
            // it.
            cashTicketListInfo.setCashTickets(newCashTicketList);

            setAdapterData(cashTicketListInfo.getCashTickets());
            if (!TextUtils.isEmpty(cashTicketListInfo.getCashTicketGatherTip())) {
              walletCashTicketHeader.setText(cashTicketListInfo.getCashTicketGatherTip());
              walletCashTicketHeader.setVisibility(View.VISIBLE);
            } else {
              walletCashTicketHeader.setText(cashTicketListInfo.getCashTicketGatherTip());
              walletCashTicketHeader.setVisibility(View.GONE);
            }
            if (walletPullToRefreshView != null) {
              walletPullToRefreshView.onRefreshComplete();
            }
            WalletCashTicketPageInfo pageInfo = cashTicketListInfo.getPageInfo();
            if (pageInfo != null) {
              // The server's offset is used as-is for the next request; the code does not add
              // limit itself.
              offset = pageInfo.getOffset();
              total = pageInfo.getTotal();
            }
          }
        } else {
          WalletCashTicketListInfo listInfo = (WalletCashTicketListInfo) resp;
          List<WalletCashTicket> lists = listInfo.getCashTickets();
          if (!CollectionUtils.isEmpty(lists)) {
            // When a marker already exists, the page is appended as received. Otherwise it is
            // sorted on its own and may get a split line of its own, but never the placeholder,
            // since offset is non-zero here.
            if (hasSplitLine || emptyValidCashTicket) {
              cashTicketListInfo.getCashTickets().addAll(lists);
            } else {
              cashTicketListInfo.getCashTickets().addAll(getSortedCashTickets(lists));
            }
            setAdapterData(cashTicketListInfo.getCashTickets());
            WalletCashTicketPageInfo pageInfo = listInfo.getPageInfo();
            if (pageInfo != null) {
              offset = pageInfo.getOffset();
              total = pageInfo.getTotal();
            }
          }
        }
        break;
      }
    }
  }

  @Override
  public void onRequestException(int tag, Exception ex) {
    super.onRequestException(tag, ex);
    isPageLoading = false;
    // The footer switches to the tap-to-load-more prompt and is made visible when more pages
    // remain; a tap retries the same offset, because it was not changed.
    pointsLoopView.stopLoop();
    pointsLoopView.setText(R.string.wallet__click_load_more);
    if (offset < total) {
      pointsLoopView.setVisibility(View.VISIBLE);
    }
    ExceptionUtils.handleException(getActivity(), ex, WalletActivity.class);
  }
}
