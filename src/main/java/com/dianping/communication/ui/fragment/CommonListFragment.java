/*
 * Shows a paged list of shop chat groups for one group type, read from the "type" argument. A
 * UserChatPresenter fetches pages of 50 items. The first page is requested when the view is
 * created or when the empty view is tapped, and further pages when scrolling stops on the last
 * row. The presenter answers through the IUserChatView callbacks, which merge or replace the
 * adapter's items and update the list's load-finished state. The isLoad flag limits
 * scroll-triggered requests to one in flight.
 */
package com.dianping.communication.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.communication.ui.UserChatListAdapter;
import com.dianping.dppos.R;
import com.dianping.models.ChatGroupTypeDTO;
import com.dianping.models.ImUserChatConfig;
import com.dianping.models.ShopChatGroupItemDo;
import com.dianping.parrot.kit.mvp.IUserChatListPresenter;
import com.dianping.parrot.kit.mvp.IUserChatView;
import com.dianping.parrot.kit.mvp.UserChatPresenter;
import com.dianping.parrot.kit.widget.RecyclerViewEmptySupport;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CommonListFragment extends Fragment implements IUserChatView {
    static {
        b.a("578bfa094790f54e7de947eacc0ceef3");
    }

    View mRootView;
    TextView loadingView;
    RelativeLayout actRoot;
    UserChatListAdapter mUserChatListAdapter;
    RecyclerViewEmptySupport mUserChatList;
    LinearLayoutManager mLayoutManager;
    /**
     * Page size for every query; the offset for later pages is the current item count.
     */
    private int size = 50;
    /**
     * Set when a scroll-triggered page request starts and cleared by every success or failure
     * callback, so repeated idle events at the bottom send only one request.
     */
    private boolean isLoad = false;
    IUserChatListPresenter presenter;

    /**
     * Group type passed to the presenter; it stays 1 without arguments, but Bundle.getInt gives 0
     * when arguments exist without a "type" key.
     */
    int type = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(b.a(R.layout.fragment_userchat_list), container, false);
        actRoot = (RelativeLayout) mRootView.findViewById(R.id.actRoot);
        mUserChatList = (RecyclerViewEmptySupport) mRootView.findViewById(R.id.user_chatlist);
        loadingView = (TextView) mRootView.findViewById(R.id.loadingView);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        init();
        return mRootView;
    }

    private void init() {
        // Order matters: the presenter must exist before loadData runs at the end, and the adapter
        // with its empty backing list must be set before any callback adds to getChatItems.
        presenter = new UserChatPresenter(this);
        presenter.setChatGroupType(type);
        mUserChatList.setLoadView(loadingView);
        mUserChatListAdapter = new UserChatListAdapter(getContext(), new ArrayList<ShopChatGroupItemDo>());
        mLayoutManager = new LinearLayoutManager(getContext());
        mUserChatList.setAdapter(mUserChatListAdapter);
        mUserChatList.setLayoutManager(mLayoutManager);
        mUserChatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Stays -1 for a non-linear layout manager, which then matches only when the
                    // list is empty (item count 0, so 0 - 1 = -1).
                    int lastVisibleItemPosition = -1;
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        if (!isLoad) {
                            isLoad = true;
                            // With 50 items loaded, the next request asks for 50 items starting at
                            // offset 50.
                            int offset = mUserChatListAdapter.getChatItems().size();
                            presenter.queryShopChatGroupList(size, offset);
                        }
                    }
                }
            }
        });
        View emptyView = LayoutInflater.from(getActivity()).inflate(b.a(R.layout.user_chat_list_empty), null);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks loading as unfinished again before asking for the first page from offset
                // 0.
                mUserChatList.setHasLoadFinish(false, "暂无相关数据,点击重试");
                presenter.queryShopChatGroupListInit(size, 0);
            }
        });
        mUserChatList.setEmptyView(emptyView, false);
        loadData();
    }

    public void loadData() {
        presenter.queryShopChatGroupListInit(size, 0);
    }

    /**
     * Merges a fetched page into the adapter's list in place. Every current item whose userId and
     * shopId both match a fetched item is removed, then the page is put at the front on refresh or
     * at the end otherwise, so a conversation is never listed twice. For example, current [A, B,
     * C] with refreshed page [B'] becomes [B', A, C]. A null or empty page leaves the items
     * unchanged but still triggers a redraw.
     */
    private void addImUserChatItemInfos(List<ShopChatGroupItemDo> items, boolean refresh) {
        if (items != null && items.size() > 0) {
            List<ShopChatGroupItemDo> currItems = mUserChatListAdapter.getChatItems();
            if (currItems.size() != 0) {
                // An explicit iterator is needed to remove while looping; removing inside a
                // for-each loop would throw ConcurrentModificationException.
                for (Iterator<ShopChatGroupItemDo> iterator = currItems.iterator(); iterator.hasNext(); ) {
                    ShopChatGroupItemDo item = iterator.next();
                    boolean isExist = false;
                    for (ShopChatGroupItemDo itemDo : items) {
                        if (item.userId.equals(itemDo.userId) && item.shopId.equals(itemDo.shopId)) {
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) {
                        iterator.remove();
                    }
                }
                if (refresh) {
                    currItems.addAll(0, items);
                } else {
                    currItems.addAll(items);
                }
            } else {
                currItems.addAll(items);
            }
        }
        // Discarding the recycled view pool means rows get newly created views instead of reused
        // ones.
        mUserChatList.getRecycledViewPool().clear();
        mUserChatListAdapter.notifyDataSetChanged();
    }

    @Override
    public IUserChatListPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onGetUserChatListSuccess(ShopChatGroupItemDo[] shopChatGroupItems, boolean refresh) {
        isLoad = false;
        mUserChatList.setHasLoadFinish(true, "暂无相关数据,点击重试");
        addImUserChatItemInfos(new ArrayList(Arrays.asList(shopChatGroupItems)), refresh);
    }

    @Override
    public void onGetUserChatListSuccess(ShopChatGroupItemDo[] shopChatGroupItems) {
        isLoad = false;
        mUserChatList.setHasLoadFinish(true, "暂无相关数据,点击重试");
        List<ShopChatGroupItemDo> chatItems = mUserChatListAdapter.getChatItems();
        chatItems.clear();
        chatItems.addAll(new ArrayList<>(Arrays.asList(shopChatGroupItems)));
        mUserChatList.getRecycledViewPool().clear();
        mUserChatListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetUserChatListFail(String s, boolean refresh) {
        isLoad = false;
        mUserChatList.setHasLoadFinish(true, "加载失败，点击重试");
        // Every failure, for the first page or a later one, hands the adapter a new empty list.
        mUserChatListAdapter.setChatItems(new ArrayList<ShopChatGroupItemDo>());
    }

    /**
     * Left empty, so title configuration and tab data are ignored by this view.
     */
    @Override
    public void setRightTitle(boolean isGone, ImUserChatConfig chatConfig) {

    }

    @Override
    public void showTab(ChatGroupTypeDTO[] chatGroupTypes) {

    }
}
