/*
 * Shows the user's chat sessions in a list and keeps them current. The list lives in
 * mChatlistInfos, which the adapter draws. It is first filled by an asynchronous load, then merged
 * on the UI thread with change and delete callbacks from ChatListManager. After each update it is
 * re-sorted (pinned first, then newest stamp) and the adapter is notified. A tap opens the chat, a
 * long press offers delete or mark-read, and contact-card results redraw only the visible rows.
 * Listener registration happens in onCreate and onCreateView, and both are removed in onDestroy.
 */
package com.sankuai.xm.ui.session.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.chatkit.util.ChatLogger;
import com.sankuai.xm.chatkit.util.DensityUtils;
import com.sankuai.xm.chatkit.util.ImageLoader;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.im.DownloadManager;
import com.sankuai.xm.im.IMCallback;
import com.sankuai.xm.im.RequestCallback;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseFragment;
import com.sankuai.xm.ui.adapter.ChatListAdapter2;
import com.sankuai.xm.ui.listener.ChatListListenerRegistry;
import com.sankuai.xm.ui.ChatListManager;
import com.sankuai.xm.ui.controller.listener.UIEventListener;
import com.sankuai.xm.ui.controller.vcard.VCardController;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.VCardInfo;
import com.sankuai.xm.ui.service.ChatListCallback;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.SessionParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SessionListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, UIEventListener,
        ChatListCallback {

    private static final String TAG = "SessionListFragment";

    private ListView mListView;
    private LinearLayout mllNetStatus;
    private TextView mTvNet;
    private ChatListAdapter2 mListAdapter;
    /**
     * The session list shared by the adapter, the load callback and the change/delete callbacks.
     * The initial load replaces the reference with the loaded list, because chatListSort sorts in
     * place and returns its argument.
     */
    List<UIChatlistInfo> mChatlistInfos = new ArrayList<>();

    public SessionListFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under the this.toString() key, and the same call in onDestroy builds the key
        // used to unregister.
        ChatListListenerRegistry.getInstance().register(this.toString(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chatlist_fragment_layout, container, false);
        initView(view);
        // Added only after initView, so mListAdapter exists before onChatListChange or
        // onChatListDelete can use it.
        ChatListManager.getInstance().addCallback(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatListManager.getInstance().removeCallback(this);
        ChatListListenerRegistry.getInstance().unregister(this.toString());
    }

    /**
     * Picks the fallback portrait from the card type: 2 gives the group portrait, 3 the launcher
     * icon, and any other value the default portrait. It dereferences vCardInfo, so callers must
     * pass a non-null card (onQueryUIInfoRes checks first).
     */
    private int getdefaultResId(VCardInfo vCardInfo) {
        int resId;

        switch (vCardInfo.type) {
            case 2:
                resId = R.drawable.default_group_portrait;
                break;
            case 3:
                resId = R.drawable.ic_launcher;
                break;
            default:
                resId = R.drawable.xmui_default_portrait;
                break;
        }
        return resId;
    }

    private void initView(View view){
        mllNetStatus = (LinearLayout) view.findViewById(R.id.ll_net_status);
        mTvNet = (TextView)view.findViewById(R.id.tv_net_status);
        // The network banner starts hidden, and nothing in this class shows it again.
        mllNetStatus.setVisibility(View.GONE);

        mListView =  (ListView) view.findViewById(R.id.list_chatlist);

        // The adapter starts with the current list, which is still empty at this point.
        mListAdapter = new ChatListAdapter2(mChatlistInfos, getChildFragmentManager());

        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        ChatListManager.getInstance().loadChatList(new IMCallback<List<UIChatlistInfo>>() {
            @Override
            public void onSuccess(List<UIChatlistInfo> infos) {
                // A null or empty result leaves the existing list and adapter untouched.
                if (infos == null || infos.isEmpty()) {
                    return;
                }

                mChatlistInfos = chatListSort(infos);
                mListAdapter.updateList(mChatlistInfos);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sorts in place and returns the same list, or a new empty list for null input. Pinned
     * (topDialog) entries come first, then larger stamps first. Example: A(pinned, 5), B(unpinned,
     * 9), C(pinned, 7) sorts to C, A, B. Collections.sort is stable, so entries with equal pin
     * state and stamp keep their relative order.
     */
    public List<UIChatlistInfo> chatListSort(List<UIChatlistInfo> chatlistInfos) {
        if(null == chatlistInfos) {
            chatlistInfos = new ArrayList<>();
        }
        Collections.sort(chatlistInfos, new Comparator<UIChatlistInfo>() {
            public int compareChatInfo(UIChatlistInfo v1, UIChatlistInfo v2) {
                if(v1.topDialog && !v2.topDialog) {
                    return -1;
                }
                else if(!v1.topDialog && v2.topDialog) {
                    return 1;
                }

                if(v1.stamp > v2.stamp) {
                    return -1;
                } else if(v1.stamp == v2.stamp) {
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            public int compare(UIChatlistInfo lhs, UIChatlistInfo rhs) {
                return compareChatInfo(lhs, rhs);
            }
        });
        return chatlistInfos;
    }

    /**
     * Hook run after a successful user-initiated delete that removed a local entry. It does
     * nothing here.
     */
    public void onDeleteSession(UIChatlistInfo info){

    }

    public void deleteChat(final UIChatlistInfo chatInfo) {
        // The SessionId is built from the same five fields that are matched in onSuccess below.
        final SessionId sessionId = SessionId.obtain(chatInfo.chatId, chatInfo.pub_kf_uid, chatInfo.chatFormat, chatInfo.peerAppid, chatInfo.channel);
        DownloadManager.getInstance().deleteSession(sessionId, false, new RequestCallback<Void>() {
            @Override
            public void onError(int code, String msg) {
                // On failure only a short toast is shown, and the list is not changed.
                Toast.makeText(getActivity(), "会话删除失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Void result) {
                boolean found = false;
                for (UIChatlistInfo info : mChatlistInfos) {
                    // Matching here uses peerAppid plus the key the change and delete callbacks
                    // use: chatId, chatFormat, channel and pub_kf_uid.
                    if (chatInfo.chatId == info.chatId && info.chatFormat == chatInfo.chatFormat
                            && chatInfo.peerAppid == info.peerAppid
                            && chatInfo.channel == info.channel
                            && info.pub_kf_uid == chatInfo.pub_kf_uid) {
                        found = true;
                        // Removing inside the for-each is followed at once by break, so iteration
                        // never continues over the modified list.
                        mChatlistInfos.remove(info);
                        break;
                    }
                }

                // If no entry matched, for example because a delete callback already removed it,
                // nothing is refreshed and onDeleteSession is not called.
                if (found) {
                    //update list and notify list
                    mListAdapter.updateList(chatListSort(mChatlistInfos));
                    notifyDataSetChanged();
                    onDeleteSession(chatInfo);
                }
            }
        });
    }

    public void notifyDataSetChanged() {
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGVCardChange(final long uid) {
        // The card result goes to onQueryUIInfoRes, which changes only visible rows whose chatId
        // equals the card id.
        VCardController.getInstance().queryVCard((short) 0, uid, (short) 2, new IMCallback<VCardInfo>() {
            @Override
            public void onSuccess(VCardInfo vCardInfo) {
                onQueryUIInfoRes(uid, vCardInfo);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter storing its view holder in the row tag and the UIChatlistInfo in
        // the nick view's tag. The chat title passed on is the nick text currently shown.
        ChatListAdapter2.SessionListViewHolder vh = (ChatListAdapter2.SessionListViewHolder) view.getTag();
        UIChatlistInfo info = (UIChatlistInfo) vh.nickView.getTag();

        if (info != null) {
            SessionId sessionId = SessionId.obtain(info.chatId, info.pub_kf_uid, info.chatFormat, info.peerAppid, info.channel);
            ChatListManager.getInstance().openChat(getActivity(), sessionId, new SessionParam(vh.nickView.getText().toString()), null);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Finds the nick view directly instead of using the holder. Rows with no nick view or no
        // tagged info show no dialog.
        TextView nickView = (TextView) view.findViewById(R.id.tv_chat_list_item_nick);
        if (nickView != null) {
            final UIChatlistInfo info = (UIChatlistInfo) nickView.getTag();
            if (info != null) {
                String[] longClickItems = getActivity().getResources()
                        .getStringArray(R.array.chatlist_items_long_click);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(nickView.getText())
                        .setItems(longClickItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positions must match the order in chatlist_items_long_click:
                                // 0 deletes, 1 marks read, and any other index does nothing.
                                switch (which) {
                                    case 0://删除聊天
                                        deleteChat(info);
                                        break;
                                    case 1:
                                        setChatRead(info);
                                        break;
                                }
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }

        }
        // Always returns true, consuming the long press so a normal click does not fire as well.
        return true;
    }

    @Override
    public void onQueryUIInfoRes(long queryUid, final VCardInfo vCardInfo) {
        // A detached fragment has no activity to post to, so the result is dropped.
        if (getActivity() == null) {
            return;
        }
        ChatLogger.log(TAG + ", onQueryUIInfoRes, " + vCardInfo);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int visiblePos = mListView.getFirstVisiblePosition();
                // getChildAt indexes from the first visible row, so the loop covers children 0
                // through offset. Example: first visible 4 and last visible 9 give offset 5 and
                // six children. Header rows lack the nick view and are skipped.
                int offset = mListView.getLastVisiblePosition() - visiblePos;

                for (int i = 0; i < offset + 1; i++) {
                    View view = mListView.getChildAt(i);
                    if (view == null) {
                        continue;
                    }

                    TextView nickView = (TextView) view.findViewById(R.id.tv_chat_list_item_nick);
                    if (nickView != null) {
                        UIChatlistInfo uiChatlistInfo = (UIChatlistInfo) nickView.getTag();
                        if (uiChatlistInfo != null && vCardInfo != null && uiChatlistInfo.chatId == vCardInfo.id) {
                            // The nick becomes name(id/channel). Example: name Li, id 42, channel
                            // 3 gives "Li(42/3)".
                            nickView.setText(vCardInfo.name + "(" + vCardInfo.id + "/" + (int) uiChatlistInfo.channel + ")");

                            RoundImageView portraitView = (RoundImageView) view.findViewById(R.id.img_chat_list_item_portrait);
                            // Round-avatar channels get a 45dp corner radius, and others get 10dp.
                            if(com.sankuai.xm.ui.session.ChannelConfig.getInstance().isRoundAvatar(uiChatlistInfo.channel)) {
                                portraitView.setRectAdius(DensityUtils.dpToPx(getActivity(), 45.0F));
                            }
                            else{
                                portraitView.setRectAdius(DensityUtils.dpToPx(getActivity(), 10.0F));
                            }
                            final int resId = getdefaultResId(vCardInfo);

                            // With an avatar URI, the type-based default is both placeholder and
                            // error image. Without one, the default resource is loaded directly.
                            if (!TextUtils.isEmpty(vCardInfo.avatar)) {
                                Uri portraitUri = Uri.parse(vCardInfo.avatar);
                                ImageLoader.load(getActivity(), portraitUri, resId, resId, portraitView);
                            } else {
                                ImageLoader.load(getActivity(), Integer.valueOf(resId), portraitView);
                            }
                        }
                    }

                }

            }
        });
    }

    /**
     * Jumps to the next session with unread messages below the top of the screen, and wraps to the
     * very top when none remain. The first visible position is turned into a list index by
     * subtracting header rows, and the header count is added back when selecting. Example: one
     * header, first visible 3 gives currentPos 2, so the scan starts at index 3.
     */
    public void onTabClick() {
        if (mListView == null || mListAdapter == null) {
            return;
        }
        int header = mListView.getHeaderViewsCount();
        int currentPos = mListView.getFirstVisiblePosition() - header;
        int count = mListAdapter.getCount();
        int pos;
        // jump to the next item below the first visible one that has unread messages
        for (pos = currentPos + 1; pos < count; ++pos) {
            // The pos >= 0 guard covers the case where more than one header is visible and
            // currentPos + 1 is still negative.
            if (pos >= 0 && mChatlistInfos.get(pos).unread > 0) {
                mListView.setSelection(pos + header);
                return;
            }
        }
        mListView.setSelection(0);
    }

    /**
     * Gathers every entry with unread > 0 and sends them in one markRead call. The list may be
     * empty when nothing is unread. Local unread counts are not changed here.
     */
    public void setAllChatRead() {
        ArrayList<UIChatlistInfo> needMarkList = new ArrayList<UIChatlistInfo>();
        for(UIChatlistInfo info : mChatlistInfos) {
            if(info.unread > 0) {
                needMarkList.add(info);
            }
        }
        ChatReadService.getInstance().markRead(needMarkList);
    }

    public void setChatRead(UIChatlistInfo info) {
        // Already-read sessions cause no service call.
        if(info.unread > 0) {
            ArrayList<UIChatlistInfo> needMarkList = new ArrayList<UIChatlistInfo>();
            needMarkList.add(info);
            ChatReadService.getInstance().markRead(needMarkList);
        }
    }

    @Override
    public void onChatListChange(final List<UIChatlistInfo> chatInfos) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each incoming chat is matched on chatId, chatFormat, channel and pub_kf_uid, and
                // peerAppid is copied rather than compared. A match is updated in place. No match
                // means the chat is appended, and the sort afterwards places it.
                for (UIChatlistInfo chat : chatInfos) {
                    boolean has = false;
                    SessionId sessionId = SessionId.obtain(chat.chatId, chat.pub_kf_uid, chat.chatFormat, chat.peerAppid, chat.channel);
                    ChatLogger.log("onChatListChange, chat = " + chat.unread + ",content =" + chat.contentSummary + "session:" + sessionId.getKey());
                    for (UIChatlistInfo uiChat : mChatlistInfos) {
                        if (chat.chatId == uiChat.chatId
                                && uiChat.chatFormat == chat.chatFormat
                                && chat.channel == uiChat.channel
                                && uiChat.pub_kf_uid == chat.pub_kf_uid) {
                            has = true;
                            // update list item
                            uiChat.body = chat.body;
                            uiChat.fromNick = chat.fromNick;
                            uiChat.groupName = chat.groupName;
                            uiChat.msgStatus = chat.msgStatus;
                            uiChat.msgType = chat.msgType;
                            uiChat.msgUuid = chat.msgUuid;
                            uiChat.peerAppid = chat.peerAppid;
                            uiChat.sender = chat.sender;
                            uiChat.stamp = chat.stamp;
                            uiChat.unread = chat.unread;
                            uiChat.contentSummary = chat.contentSummary;
                            break;
                        }
                    }
                    if (!has) {
                        mChatlistInfos.add(chat);
                    }
                }
                //sort list
                mListAdapter.updateList(chatListSort(mChatlistInfos));
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onChatListDelete(final List<UIChatlistInfo> chatInfos) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first local entry matching each incoming chat is removed, using the
                // same four-field key as onChatListChange.
                for (UIChatlistInfo chat : chatInfos) {
                    boolean has = false;
                    SessionId sessionId = SessionId.obtain(chat.chatId, chat.pub_kf_uid, chat.chatFormat, chat.peerAppid, chat.channel);
                    ChatLogger.log("onChatListChange, chat = " + chat.unread + ",content =" + chat.contentSummary + "session:" + sessionId.getKey());
                    int index = 0;
                    int size = 0;
                    for (UIChatlistInfo uiChat : mChatlistInfos) {
                        // size counts the entries visited, so index ends as the match's position.
                        // Example: a match at the third entry gives size 3 and index 2.
                        size += 1;
                        if (chat.chatId == uiChat.chatId
                                && uiChat.chatFormat == chat.chatFormat
                                && chat.channel == uiChat.channel
                                && uiChat.pub_kf_uid == chat.pub_kf_uid) {
                            has = true;
                            index = size - 1;
                            break;
                        }
                    }
                    if (has) {
                        // delete list item
                        mChatlistInfos.remove(index);
                    }
                }
                //sort list
                mListAdapter.updateList(chatListSort(mChatlistInfos));
                notifyDataSetChanged();
            }
        });
    }
}
