/*
 * Lists chat entries, showing the list cached from the last run at once and then replacing it with
 * the server list by polling. On create the adapter loads the cached entries from the
 * account-status service storage and asks the base adapter to refresh; each answer is merged by
 * position and the list is saved back under the same key. A Handler daemon, run between onStart
 * and onStop, schedules each poll five seconds after the previous answer and waits for the first
 * answer before polling. Tapping an entry opens that user's chat.
 */
package com.dianping.chat.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.chat.entity.ChatListItemEntity;
import com.dianping.chat.entity.PullToRefreshListBaseAdapter;
import com.dianping.chat.service.WedAccountStatusService;
import com.dianping.chat.widget.ChatListItemLayout;
import com.dianping.chat_dppos.R;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.CollectionUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

import java.util.List;

public class UserChatListActivity extends MerchantActivity {

    private PullToRefreshListView pullToRefreshListView;
    private final int PULL_CHAT_LIST = 1;
    private final long PULL_CHAT_LIST_INTERVAL = 5000l;

    private ListAdepter listAdapter = new ListAdepter();
    private WedAccountStatusService wedAccountStatusService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPageName("app_khgt_lb");
        super.onCreate(savedInstanceState);
        // Created before initView because initHistory reads the cached list from this service's
        // storage.
        wedAccountStatusService = new WedAccountStatusService(this);
        setContentView(R.layout.activity_user_chat_list);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        listAdapter.startDaemon();
    }

    @Override
    protected void onStop() {
        listAdapter.stopDaemon();
        super.onStop();
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // Pull gestures are off; updates come only from the first load and the polls.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        pullToRefreshListView.setAdapter(listAdapter);
        listAdapter.finish();
        // Cached entries are shown before the server answers; the server load follows through the
        // base adapter's refreshList.
        listAdapter.initHistory();
        listAdapter.refreshList();
    }

    private class ListAdepter extends PullToRefreshListBaseAdapter<ChatListItemEntity> {
        private ListPullDaemon listPullDaemon;

        private MApiRequest pullRequest;
        /**
         * Set after the first answer or failure; the daemon polls only once it is true, and the
         * first successful answer is forced through refreshDone.
         */
        private boolean inited = false;

        public void startDaemon() {
            if (listPullDaemon == null) {
                listPullDaemon = new ListPullDaemon();
            }
            listPullDaemon.running = true;
            listPullDaemon.tickImmediate();
        }

        public void stopDaemon() {
            listPullDaemon.running = false;
        }

        public void initHistory() {
            // Reads the list saved by onRequestFinish; a missing or empty entry leaves the list as
            // is, and the view is notified either way.
            List<ChatListItemEntity> histories = (List<ChatListItemEntity>)wedAccountStatusService.storage.get("messageChatList", null);
            if (!CollectionUtils.isEmpty(histories)) {
                for (ChatListItemEntity i : histories) {
                    list.add(i);
                }
            }
            notifyDataSetChanged();
        }

        public void refresh() {
            // Only one list request is sent at a time through this path.
            if (pullRequest == null) {
                pullRequest = mapiGet("https://mapi.example/mapi/dpwedmer/getuserchatlist.bin", this, CacheType.DISABLED);
                mapiService().exec(pullRequest, this);
            }
        }

        /**
         * False after a failed request, true after any answer, even a null one; while false the
         * next update is applied even if nothing changed.
         */
        private boolean networkDonnected = true;

        /**
         * Resizes the list to the result length, then replaces entries by position where equals
         * fails. Example: with 3 cached entries and 5 results, result[3] and result[4] are
         * appended. Appended entries are the same objects compared below, so a change in size
         * sets changed directly.
         */
        private void pullRefreshUpdate(ChatListItemEntity[] result, boolean forceUpdate) {
            boolean changed = false;
            if (result.length > 0) {
                if (result.length != list.size()) {
                    changed = true;
                    if (result.length > list.size()) {
                        while (list.size() < result.length) {
                            list.add(result[list.size()]);
                        }
                    } else {
                        // Shrinking replaces list with a subList view of its first result.length
                        // entries rather than removing the tail.
                        list = list.subList(0, result.length);
                    }
                }

                // Compares position by position with equals and replaces each differing entry, so
                // a reordering also marks the list changed.
                for (int i = 0, l = result.length; i < l; i++) {
                    if (!list.get(i).equals(result[i])) {
                        list.set(i, result[i]);
                        changed = true;
                    }
                }
            } else {
                // An empty answer always clears the list and counts as a change.
                list.clear();
                changed = true;
            }

            // refreshDone gets true after a failure or on the first answer even when the data is
            // equal.
            refreshDone((!networkDonnected || forceUpdate || changed));
            // Queues the next poll five seconds after this answer.
            listPullDaemon.tick();
        }

        private void pullRefreshFail(){
            // Shows the base adapter's failure message but keeps polling.
            refreshFail("刷新出错");
            listPullDaemon.tick();
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (pullRequest == mApiRequest) {
                pullRequest = null;
                // The answer is an array here, unlike the single object of the chat screen.
                DPObject[] result = (DPObject[])mApiResponse.result();
                if (result == null) {
                    pullRefreshFail();
                } else {
                    pullRefreshUpdate(ChatListItemEntity.from(result), !inited);
                }

                // Set even on a null result, so polling starts after the first answer of any kind.
                inited = true;
                // Saves the current list, merged or unchanged, under the key initHistory reads on
                // the next launch.
                wedAccountStatusService.storage.put("messageChatList", list);
                networkDonnected = true;
            }
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (pullRequest == mApiRequest) {
                pullRequest = null;
                pullRefreshFail();
                // A failed first request still enables polling and marks the network down, forcing
                // the next update through.
                inited = true;
                networkDonnected = false;
            }
        }

        @Override
        protected void fetch(int page) {
            // Unlike refresh, does not check for a request in flight; the new request replaces
            // pullRequest, so only its answer is matched.
            pullRequest = mapiGet("https://mapi.example/mapi/dpwedmer/getuserchatlist.bin", this, CacheType.DISABLED);
            mapiService().exec(pullRequest, this);
        }

        @Override
        protected View getItemView(int position, ChatListItemEntity item, ViewGroup parent) {
            ChatListItemLayout view = (ChatListItemLayout) LayoutInflater.from(UserChatListActivity.this).inflate(R.layout.wedmer_layout_user_chat_list_item, parent, false);
            // Data is set at inflation and again in drawItem.
            view.setData(item);
            return view;
        }

        @Override
        protected void drawItem(int position, ChatListItemEntity module, View itemRootView, ViewGroup parent) {
            ChatListItemLayout user = (ChatListItemLayout) itemRootView;
            user.setData(module);
        }

        @Override
        protected void onItemClick(int position, View v, ChatListItemEntity module) {
            // Opens the userchat route with userid and shopid query parameters, the names
            // UserChatActivity reads from its intent data.
            startActivity("dpmer://userchat?userid=" + module.userId + "&shopid=" + module.shopId);
        }

        @Override
        protected View getItemEmptyView(ViewGroup parent, View convertView) {
            FrameLayout emptyView = null;
            // Reuses convertView only if it is already an empty view, recognised by the EMPTY tag
            // set below.
            if (convertView != null && convertView.getTag() == EMPTY) {
                emptyView = (FrameLayout) convertView;
            }
            if (emptyView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                emptyView = (FrameLayout) inflater.inflate(R.layout.wedmer_layout_orderlist_item_none, parent, false);
                emptyView.setTag(EMPTY);
            }
            return emptyView;
        }

        /**
         * Same scheduler as the chat screen: one pending PULL_CHAT_LIST message at a time, dropped
         * while stopped, the first one after tickImmediate only requeues, and polls start once
         * inited is set.
         */
        private class ListPullDaemon extends Handler {
            public boolean running = true;
            public boolean skipTick = false;

            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case PULL_CHAT_LIST: {
                        ticked = false;

                        if (!running) {
                            return;
                        }

                        if (skipTick) {
                            skipTick = false;
                            tick();
                            return;
                        }

                        if (inited) {
                            refresh();
                        } else {
                            tick();
                        }

                    } break;
                }
            }

            public boolean ticked = false;

            /**
             * Five-second delay, queued only when no message is pending.
             */
            public void tick() {
                if (!ticked) {
                    ticked = true;
                    sendEmptyMessageDelayed(PULL_CHAT_LIST, PULL_CHAT_LIST_INTERVAL);
                }
            }

            public void tickImmediate() {
                skipTick = true;
                if (inited) {
                    refresh();
                }
                tick();
            }
        }
    }
}
