/*
 * Shows a paged list of chat groups for one chat group type in a RecyclerView, filled by a
 * presenter and updated by incoming messages. onCreateView finds the views and reads the "type"
 * argument, then init builds the presenter, adapter, paging scroll listener and a tap-to-retry
 * empty view, and requests the first page. The presenter's success callbacks either merge a page
 * into the adapter's list or replace the list, and the fail callback empties it. onReceive turns
 * each live message into a row moved to the top. fragmentResume and fragmentPause are not tied to
 * the fragment's own lifecycle, so the host must call them to reload, listen for messages and stop
 * polling.
 */
package com.dianping.communication.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.communication.ui.UserChatListAdapter;
import com.dianping.dppos.R;
import com.dianping.models.ChatGroupTypeDTO;
import com.dianping.models.ImMessageData;
import com.dianping.models.ImUserChatConfig;
import com.dianping.models.ShopChatGroupItemDo;
import com.dianping.parrot.kit.mvp.IUserChatListPresenter;
import com.dianping.parrot.kit.mvp.IUserChatView;
import com.dianping.parrot.kit.mvp.PollingService;
import com.dianping.parrot.kit.mvp.UserChatPresenter;
import com.dianping.parrot.kit.widget.RecyclerViewEmptySupport;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.impl.ParrotMessageDispatcher;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class UserChatListFragment extends Fragment implements IUserChatView, ReceiveCallBack {
    View mRootView;
    RecyclerViewEmptySupport mUserChatList;
    LinearLayoutManager mLayoutManager;
    UserChatListAdapter mUserChatListAdapter;
    TextView loadingView;
    /**
     * Page size used for both the first load and each further page; the offset of a further page
     * is the number of rows already held.
     */
    private int size = 50;
    /**
     * Set when a scroll-triggered page request goes out and cleared by every presenter result
     * callback, so only one page request is in flight at a time.
     */
    private boolean isLoad = false;
    RelativeLayout actRoot;
    IUserChatListPresenter presenter;

    /**
     * Chat group type handed to the presenter; stays 1 without arguments, but becomes 0 if
     * arguments exist without a "type" key, since getInt defaults to 0.
     */
    int type = 1;

    static {
        PaladinResources.record("a1338d39cc7f8fa4f9b83948a82be337");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(PaladinResources.getLayoutId(R.layout.fragment_userchat_list), container, false);
        actRoot = (RelativeLayout) mRootView.findViewById(R.id.actRoot);
        mUserChatList = (RecyclerViewEmptySupport) mRootView.findViewById(R.id.user_chatlist);
        loadingView = (TextView) mRootView.findViewById(R.id.loadingView);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        // init needs the views found above, so it must run after them.
        init();
        return mRootView;
    }

    private void init() {
        // When detached, no presenter is created, so fragmentResume and loadData do nothing
        // afterwards.
        if (getContext() == null) {
            return;
        }
        presenter = new UserChatPresenter(this);
        presenter.setChatGroupType(type);
        mUserChatList.setLoadView(loadingView);
        mUserChatListAdapter = new UserChatListAdapter(getContext(), new ArrayList<ShopChatGroupItemDo>());
        mLayoutManager = new LinearLayoutManager(getContext());
        mUserChatList.setAdapter(mUserChatListAdapter);
        mUserChatList.setLayoutManager(mLayoutManager);
        mUserChatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging is checked only once scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    //获取最后一个可见view的位置
                    int lastVisibleItemPosition = -1;
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    // Requests the next page when the last row is visible, e.g. with 50 rows, last
                    // visible index 49 equals 50 - 1, so 50 more are asked for from offset 50;
                    // with no rows, -1 matches -1, so an idle scroll on an empty list requests
                    // from offset 0.
                    if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        if (!isLoad) {
                            isLoad = true;
                            // The offset is the count of rows held, not a page number.
                            int start = mUserChatListAdapter.getChatItems().size();
                            presenter.queryShopChatGroupList(size, start);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        View emptyView = LayoutInflater.from(getActivity()).inflate(PaladinResources.getLayoutId(R.layout.user_chat_list_empty), null);
        // Tapping the empty view marks loading as unfinished and requests the first page again.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserChatList.setHasLoadFinish(false, "暂无相关数据,点击重试");
                presenter.queryShopChatGroupListInit(size, 0);
            }
        });
        mUserChatList.setEmptyView(emptyView, false);
        // Forwards the list's empty and filled states to the parent, only when the parent is a
        // BellUserChatListFragment.
        mUserChatList.setListHelper(new RecyclerViewEmptySupport.ListHelper() {
            @Override
            public void onEmpty() {
                if (getParentFragment() != null && getParentFragment() instanceof BellUserChatListFragment) {
                    ((BellUserChatListFragment) getParentFragment()).showEmpty();
                }
            }

            @Override
            public void onEntry() {
                if (getParentFragment() != null && getParentFragment() instanceof BellUserChatListFragment) {
                    ((BellUserChatListFragment) getParentFragment()).showData();
                }
            }
        });
        // The first page is requested as soon as setup is done.
        loadData();
    }

    /**
     * Works only after init made a presenter: reloads the first page and registers for live
     * messages so onReceive is called.
     */
    public void fragmentResume() {
        if (presenter != null) {
            Log.e("MJJ", "user_chat_fragment_resume");
            loadData();
            ParrotMessageDispatcher.getInstance().addListener(this);
        }
    }

    /**
     * Stops polling and unregisters from the dispatcher, only when still attached.
     */
    public void fragmentPause() {
        Log.e("MJJ", "user_chat_fragment_pause");
        if (getContext() != null) {
            PollingService.stopUserChatListPolling(getContext());
            ParrotMessageDispatcher.getInstance().removeListener(this);
        }
    }

    /**
     * Always requests the first page from offset 0 through the presenter's Init query.
     */
    public void loadData() {
        if (presenter != null) {
            presenter.queryShopChatGroupListInit(size, 0);
        }
    }

    /**
     * Merges a page into the adapter's list: rows whose userId and shopId match any incoming row
     * are removed, then the page is put in front when isFirst is true, else at the end. Example:
     * held [A, B, C], incoming [B, D], isFirst true gives [B, D, A, C]. A null or empty page
     * leaves the rows as they are but still refreshes the view.
     */
    private void addImUserChatItemInfos(List<ShopChatGroupItemDo> list, boolean isFirst) {

        if (list != null && list.size() > 0) {
            List<ShopChatGroupItemDo> shopChatGroupItemDos = mUserChatListAdapter.getChatItems();
            if (shopChatGroupItemDos.size() != 0) {
                for (Iterator<ShopChatGroupItemDo> iterator = shopChatGroupItemDos.iterator(); iterator.hasNext();) {
                    ShopChatGroupItemDo old = iterator.next();
                    for (int i = 0; i < list.size(); i++) {
                        ShopChatGroupItemDo now = list.get(i);
                        if (old.userId.equals(now.userId) && old.shopId.equals(now.shopId)) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException; one match is enough, so the inner
                            // loop stops.
                            iterator.remove();
                            break;
                        }
                    }
                }
                if (isFirst) {
                    shopChatGroupItemDos.addAll(0, list);
                } else {
                    shopChatGroupItemDos.addAll(list);
                }
            } else {
                shopChatGroupItemDos.addAll(list);
            }
        }
        // Clearing the pool keeps recycled view holders from being reused, so every row is
        // rebound.
        mUserChatList.getRecycledViewPool().clear();
        mUserChatListAdapter.notifyDataSetChanged();
    }

    /**
     * Moves a conversation to the top with one more unread message: the unread count is taken from
     * the matching row, if any, before that row is removed. Example: a held row with 3 unread
     * becomes the top row with 4; a conversation not held gets its own unReadNum plus one.
     */
    private void addImUserChatItemInfo(ShopChatGroupItemDo info) {
        List<ShopChatGroupItemDo> shopChatGroupItemDos = mUserChatListAdapter.getChatItems();
        for (int i = 0; i < shopChatGroupItemDos.size(); i++) {
            ShopChatGroupItemDo item = shopChatGroupItemDos.get(i);
            if (item.userId.equals(info.userId) && item.shopId.equals(info.shopId)) {
                info.unReadNum = item.unReadNum;
                shopChatGroupItemDos.remove(item);
                break;
            }
        }
        info.unReadNum++;
        shopChatGroupItemDos.add(0, info);
        mUserChatList.setHasLoadFinish(true, "暂无相关数据,点击重试");
        // The rebuilt list is handed back to the adapter, which is expected to redraw it.
        mUserChatListAdapter.setChatItems(shopChatGroupItemDos);

    }

    @Override
    public IUserChatListPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onGetUserChatListSuccess(ShopChatGroupItemDo[] shopChatGroupItemDos, boolean isFirst) {
        isLoad = false;
        mUserChatList.setHasLoadFinish(true, "暂无相关数据,点击重试");
        addImUserChatItemInfos(new ArrayList<>(Arrays.asList(shopChatGroupItemDos)), isFirst);
    }

    @Override
    public void onGetUserChatListSuccess(ShopChatGroupItemDo[] shopChatGroupItemDos) {
        isLoad = false;
        mUserChatList.setHasLoadFinish(true, "暂无相关数据,点击重试");
        List<ShopChatGroupItemDo> shopChatGroupItemDos1 = mUserChatListAdapter.getChatItems();
        shopChatGroupItemDos1.clear();
        shopChatGroupItemDos1.addAll(new ArrayList<>(Arrays.asList(shopChatGroupItemDos)));
        mUserChatList.getRecycledViewPool().clear();
        mUserChatListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetUserChatListFail(String code, boolean hasNext) {
        isLoad = false;
        mUserChatList.setHasLoadFinish(true, "加载失败，点击重试");
        mUserChatListAdapter.setChatItems(new ArrayList<ShopChatGroupItemDo>());
    }

    @Override
    public void onReceive(ImMessageData imMessageInfo) {
        ShopChatGroupItemDo chatGroupItemDo = new ShopChatGroupItemDo();
        chatGroupItemDo.shopId = imMessageInfo.shopId;
        chatGroupItemDo.userId = imMessageInfo.userId;
        chatGroupItemDo.userFace = imMessageInfo.userFace;
        chatGroupItemDo.userName = imMessageInfo.userName;
        chatGroupItemDo.lastMessageTimeStr = imMessageInfo.msgFormatTime;
        chatGroupItemDo.lastMessage = imMessageInfo.message;
        chatGroupItemDo.fromShop = imMessageInfo.shopName;
        chatGroupItemDo.shopLogo = imMessageInfo.shopLogo;
        chatGroupItemDo.branchName = imMessageInfo.branchName;
        addImUserChatItemInfo(chatGroupItemDo);
    }

    @Override
    public void onRefresh(ImMessageData imMessageInfo) {

    }

    @Override
    public void setRightTitle(boolean isSuccess, ImUserChatConfig config) {

    }

    /**
     * Tells the parent, when it is a BellUserChatListFragment, that a status change succeeded.
     */
    public void onStateSync(String execute) {
        if (getParentFragment() != null && getParentFragment() instanceof BellUserChatListFragment) {
            ((BellUserChatListFragment) getParentFragment()).showChangeStatusSuccess();
        }
    }

    @Override
    public void onRead(String msgId) {

    }

    @Override
    public void showTab(ChatGroupTypeDTO[] chatGroupTypeDTOS) {

    }
}
