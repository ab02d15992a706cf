/*
 * Shows one shop–user conversation, chosen by the shopid and userid query parameters of the intent
 * data, and keeps it current by polling. Each resume clears the list, starts loading the latest
 * history page and sends one chat-status update request. The inner adapter owns the messages and
 * both message requests: history pages are inserted at the top using the smallest known id as
 * cursor, and polls append messages newer than the largest known id. A Handler daemon, run between
 * onStart and onStop, schedules each poll five seconds after the previous answer and begins
 * polling only after the first history answer.
 */
package com.dianping.chat.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.chat.entity.ChatItemEntity;
import com.dianping.chat.entity.PullToRefreshListBaseAdapter;
import com.dianping.chat.widget.ChatItemLayout;
import com.dianping.chat_dppos.R;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.widget.ILoadingLayout;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

import java.util.Iterator;

public class UserChatActivity extends MerchantActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

    private PullToRefreshListView pullToRefreshListView;
    private TextView sendBtn;
    private EditText message;
    private String shopId;
    private String userId;

    private String userAvatar;
    private String shopAvatar;

    /**
     * Message code the poll daemon posts to itself; it is the only code dispatchMessage handles.
     */
    private final int PULL_CHAT_LIST = 1;

    /**
     * Delay in milliseconds of each scheduled poll message, that is 5 seconds.
     */
    private final long PULL_CHAT_LIST_INTERVAL = 5000l;

    /**
     * Sent as the status query parameter: 0 goes with the smallest id for history pages, 1 with
     * the largest id for polls.
     */
    private final int STATUS_HISTORY = 0;
    private final int STATUS_NEW = 1;

    /**
     * Non-null while a status update is in flight; initChatStatus sends nothing while it is set,
     * and both activity callbacks clear it.
     */
    private MApiRequest initChatStatusRequest;
    private TextView networkDisconnect;
    private ListAdepter listAdapter = new ListAdepter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPageName("app_khgt_lt");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_chat);
        initView();
    }

    private void initView() {
        networkDisconnect = (TextView)findViewById(R.id.network_disconnected);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // Only the pull-from-top gesture is enabled; it loads older history, and historySuccess
        // turns it off when a page comes back empty.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);

        ILoadingLayout loading = pullToRefreshListView.getLoadingLayoutProxy(true, false);
        loading.setPullLabel("更多历史...");
        loading.setRefreshingLabel("正在载入...");
        loading.setReleaseLabel("更多历史...");

        listAdapter.finish();
        pullToRefreshListView.setAdapter(listAdapter);

        sendBtn = (TextView) findViewById(R.id.send_btn);
        message = (EditText) findViewById(R.id.message);

        sendBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to the screen discards the shown
        // messages and reloads from the newest history page.
        reloadIfNeeded(getIntent().getData());
    }

    private void reloadIfNeeded(Uri uri) {
        if (uri != null) {
            // A missing parameter keeps the value from an earlier resume, so the error toast
            // appears only when one of them has never been supplied.
            String shossIdStr = uri.getQueryParameter("shopid");
            if (shossIdStr != null) {
                shopId = shossIdStr;
            }

            String userIdStr = uri.getQueryParameter("userid");
            if (userIdStr != null) {
                userId = userIdStr;
            }

            if (userId == null || shopId == null) {
                showShortToast("错误的参数");
                finish();
            }

            reloadList();
        }
    }

    private void reloadList() {
        // Jumps to the old last position before the list is emptied; the history answer later
        // scrolls to the new bottom.
        pullToRefreshListView.getRefreshableView().setSelection(listAdapter.list.size());
        listAdapter.list.clear();
        // Zero bounds mean no messages are known: calcMaxMinMsgId rebuilds them from scratch, a
        // poll omits lastmessageid, and the next history request sends 0 as cursor.
        listAdapter.msgIdMax = 0;
        listAdapter.msgIdMin = 0;
        listAdapter.finish();

        // History loading goes through the base adapter's refreshList; the status request is sent
        // here and answered in this activity's own callbacks.
        listAdapter.historyFetch();
        initChatStatus();
    }

    private void initChatStatus() {
        if (initChatStatusRequest == null) {
            initChatStatusRequest = mapiGet("https://mapi.example/mapi/dpwedmer/updatechatstatusaction.bin?shopid=" + shopId + "&userid=" + userId, this, CacheType.DISABLED);
            mapiService().exec(initChatStatusRequest, this);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Only the status request is handled here; message requests name the adapter as handler
        // and are answered in its callbacks.
        if (mApiRequest == initChatStatusRequest) {
            initChatStatusRequest = null;
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == initChatStatusRequest) {
            initChatStatusRequest = null;
            showShortToast("初始化聊天状态失败");
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Polling runs only while the activity is visible: onStart resumes it with an immediate
        // poll and onStop lets the pending message lapse.
        listAdapter.startDaemon();
    }

    @Override
    protected void onStop() {
        listAdapter.stopDaemon();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (sendBtn == v) {
            sendMessage();
        }
    }

    private void sendMessage() {
        // Blank or whitespace-only input is ignored and the field keeps its text.
        String messageStr = message.getText().toString().trim();
        if (!TextUtils.isEmpty(messageStr)) {
            ChatItemEntity msg = new ChatItemEntity();
            msg.message = messageStr;
            // Id 0 never changes the id bounds, and messageStatus 1 picks the shop-side layout in
            // getItemView; the avatar is the ShopLogo from the last history answer and null before
            // any.
            msg.id = 0;
            msg.local = true;
            msg.messageStatus = 1;
            msg.avatar = shopAvatar;
            listAdapter.append(msg);
            message.setText("");
            pullToRefreshListView.getRefreshableView().setSelection(listAdapter.list.size());
        }
    }

    @Override
    public void onRefresh(final PullToRefreshBase pullToRefreshBase) {
        listAdapter.historyFetch();
        // Completion is posted with zero delay so it runs on a later pass of the message loop,
        // after this callback returns; the indicator closes without waiting for the history
        // answer.
        pullToRefreshBase.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshBase.onRefreshComplete();
            }
        }, 0);
    }

    /**
     * Keeps history at the top of the list and polled or locally added messages at the bottom, and
     * tracks msgIdMin and msgIdMax as the request cursors.
     */
    public class ListAdepter extends PullToRefreshListBaseAdapter<ChatItemEntity> {
        private ListPullDaemon listPullDaemon;
        private MApiRequest pullRequest;
        private MApiRequest historyRequest;
        /**
         * Set after the first history answer, success or failure; until then the daemon only
         * reschedules and never polls.
         */
        private boolean inited = false;
        private int msgIdMax = 0;
        private int msgIdMin = 0;

        /**
         * Reuses one daemon across start/stop cycles. If a message is still pending from before
         * onStop, tickImmediate cannot queue a second one, and that pending message is spent as
         * the skipped tick.
         */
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

        /**
         * Removes every other entry with the same id as the given one, keeping that exact instance
         * even if equal-id entries come before it.
         */
        public void uniqueMessage(ChatItemEntity msgToChecked) {
            int id = msgToChecked.id;
            Iterator<ChatItemEntity> iterator = list.iterator();
            while (iterator.hasNext()) {
                ChatItemEntity msg = iterator.next();
                if (msg != msgToChecked && msg.id == id) {
                    iterator.remove();
                }
            }
        }

        /**
         * Linear scan by id, so each merge costs list size times result count.
         */
        private boolean listExists(int msgId) {
            for (int k =0; k < list.size(); k++) {
                if (list.get(k).id == msgId) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Answer to a poll: appends server messages whose ids are not yet listed, in answer order,
         * and scrolls to the bottom only when something was added.
         */
        private void refreshSuccess(DPObject object) {

            networkDisconnect.setVisibility(View.GONE);
            ChatItemEntity[] results = ChatItemEntity.from(object);
            boolean changed = false;
            if (results.length > 0) {
                for (ChatItemEntity item : results) {
                    if (!listExists(item.id)) {
                        list.add(item);
                        changed = true;
                    }
                }
                calcMaxMinMsgId();
            }

            if (changed) {
                notifyDataSetChanged();
                pullToRefreshListView.getRefreshableView().setSelection(list.size());
            }

            // The next poll is queued only after this answer, so polls never overlap; the flag in
            // tick keeps this to one pending message.
            listPullDaemon.tick();
        }

        /**
         * Shows the disconnect notice but keeps polling, so the notice hides again on the next
         * successful poll.
         */
        private void refreshFail(){
            networkDisconnect.setVisibility(View.VISIBLE);
            listPullDaemon.tick();
        }

        public void append(ChatItemEntity item){
            // Unlike the two merges, appends without a listExists check.
            list.add(item);
            notifyDataSetChanged();
            calcMaxMinMsgId();
        }

        /**
         * The bounds only widen here; reloadList resets them to 0 when it clears the list.
         * While msgIdMin is 0, the next entry sets it, even one with id 0. Example: ids 0, 7, 3
         * give max 7, and min goes 0, then 7, then 3.
         */
        private void calcMaxMinMsgId(){
            for (ChatItemEntity msg : list) {
                if (msg.id > msgIdMax) {
                    msgIdMax = msg.id;
                }

                if ((msg.id != 0 && msg.id < msgIdMin || msgIdMin == 0)) {
                    msgIdMin = msg.id;
                }
            }
        }

        /**
         * Poll for messages newer than msgIdMax; skipped while a poll is in flight.
         */
        public void refresh() {
            if (pullRequest == null) {
                StringBuffer url = new StringBuffer();
                url.append("https://mapi.example/mapi/dpwedmer/getuserchatmessage.bin?shopid=").append(shopId).append("&userid=")
                        .append(userId).append("&status=").append(STATUS_NEW);
                // An empty list has msgIdMax 0, so the first poll sends no cursor.
                if (msgIdMax > 0) {
                    url.append("&lastmessageid=").append(msgIdMax);
                }

                pullRequest = mapiGet(url.toString(), this, CacheType.DISABLED);
                mapiService().exec(pullRequest, this);
            }
        }

        /**
         * Delegates to the base adapter's refreshList; the history request itself is built in
         * fetch.
         */
        public void historyFetch() {
            refreshList();
        }

        public void historySuccess(DPObject object) {
            ChatItemEntity[] results = ChatItemEntity.from(object);
            boolean changed = false;
            if (results.length > 0) {
                // Walks the page backwards and inserts each unseen item at index 0, so the page
                // keeps its order above the current list. Example: page a, b, c over list x gives
                // c x, then b c x, then a b c x.
                for (int i = results.length - 1; i >= 0; i--) {
                    if (!listExists(results[i].id)) {
                        list.add(0, results[i]);
                        changed = true;
                    }
                }
                calcMaxMinMsgId();
                refreshDone(changed);
                // Keeps the view near the message that was first before, now after results.length
                // items when none were duplicates.
                pullToRefreshListView.getRefreshableView().setSelection(results.length);
            } else {
                // An empty page means no older history, so the pull gesture is turned off.
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                refreshFail("没有更多历史了");
            }
            // Runs for empty pages too, so the title is set even when no messages come back.
            processChatInfo(object);
        }

        public void historyFail() {
            refreshFail("获取失败");
        }

        /**
         * Title is the user name and subtitle the shop name followed by the branch in full-width
         * parentheses, or by nothing when the answer has no branch.
         */
        protected void processChatInfo(DPObject object) {
            if (object != null) {
                String shopName = object.getString("ShopName");
                String userName = object.getString("UserName");
                String branchName = object.getString("BranchName");

                getTitleBar().setTitle(userName);
                if (branchName == null){
                    branchName = "";
                }else{
                    branchName = "（" + branchName + "）";
                }
                getTitleBar().setSubTitle(shopName + branchName);
            }
        }

        /**
         * The page number is ignored: paging is by msgIdMin, the smallest id loaded so far and 0
         * when the list is empty. Only one history request is in flight at a time.
         */
        @Override
        protected void fetch(int page) {
            if (historyRequest == null) {
                StringBuffer url = new StringBuffer();
                url.append("https://mapi.example/mapi/dpwedmer/getuserchatmessage.bin?shopid=").append(shopId).append("&userid=")
                        .append(userId).append("&status=").append(STATUS_HISTORY).append("&lastmessageid=")
                        .append(msgIdMin);
                historyRequest = mapiGet(url.toString(), this, CacheType.DISABLED);
                mapiService().exec(historyRequest, this);
            }
        }

        @Override
        protected View getItemView(int position, ChatItemEntity item, ViewGroup parent) {
            int layout;
            // messageStatus 1 marks a message from the shop side, any other value one from the
            // user.
            if (item.messageStatus == 1) {
                layout = R.layout.wedmer_chat_shopmessage_item;
            } else {
                layout = R.layout.wedmer_chat_usermessage_item;
            }

            // A new view is inflated for each item and tied to this adapter and both ids; drawItem
            // then sets the entry data.
            ChatItemLayout view = (ChatItemLayout) LayoutInflater.from(UserChatActivity.this).inflate(layout, parent, false);
            view.setShopId(shopId);
            view.setUserId(userId);
            view.setAdapter(this);
            return view;
        }

        @Override
        protected void drawItem(int position, ChatItemEntity module, View itemRootView, ViewGroup parent) {
            ChatItemLayout msg = (ChatItemLayout) itemRootView;
            msg.setData(module);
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

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            if (pullRequest == mApiRequest) {
                pullRequest = null;
                DPObject result = (DPObject)mApiResponse.result();
                // A null result counts as a failed poll and shows the disconnect notice.
                if (result == null) {
                    refreshFail();
                } else {
                    refreshSuccess(result);
                }
            }else if (historyRequest == mApiRequest) {
                historyRequest = null;
                DPObject result  =(DPObject)mApiResponse.result();
                if (result == null) {
                    historyFail();
                } else {
                    historySuccess(result);
                    // Avatars are read after historySuccess has run, so messages sent later take
                    // the shop logo from the latest history answer.
                    shopAvatar = result.getString("ShopLogo");
                    userAvatar = result.getString("UserFace");
                }
                //fetch返回之后就立刻滚动到底部
                pullToRefreshListView.getRefreshableView().setSelection(list.size());
                // The first history answer, whether it merged messages or came back null, enables
                // polling in the daemon.
                inited = true;

            }
        }



        @Override
        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            // Failure paths mirror onRequestFinish, so a failed poll still schedules the next one
            // and a failed history request still enables polling.
            if (pullRequest == mApiRequest) {
                pullRequest = null;
                refreshFail();
            }else if (historyRequest == mApiRequest) {
                historyRequest = null;
                historyFail();
                inited = true;
            }
        }

        /**
         * Poll scheduler, one per adapter, created on the main thread in onStart so its messages
         * run there. At most one PULL_CHAT_LIST message is pending, guarded by ticked; each poll
         * answer calls tick to queue the next.
         */
        private class ListPullDaemon extends Handler {
            public boolean running = true;
            public boolean skipTick = false;

            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case PULL_CHAT_LIST: {
                        // Cleared first because the message that set it is now consumed, letting
                        // the next tick queue a new one.
                        ticked = false;

                        // While stopped the message is dropped without rescheduling, which ends
                        // the loop until startDaemon.
                        if (!running) {
                            return;
                        }

                        // The tick queued by tickImmediate follows an immediate poll, so it only
                        // requeues. Example: starting at 0 s polls at once, this message at 5 s
                        // just requeues, and the next poll runs at 10 s.
                        if (skipTick) {
                            skipTick = false;
                            tick();
                            return;
                        }

                        // Before the first history answer no poll is sent; the daemon just waits
                        // another interval.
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
             * Does nothing while a message is pending, so calls from poll answers, tickImmediate
             * and dispatchMessage never stack.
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
