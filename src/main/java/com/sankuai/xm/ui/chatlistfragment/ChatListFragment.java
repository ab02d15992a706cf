/*
 * Shows the conversation list in a ListView and keeps it in step with callbacks from the
 * MessageTransferManager singleton. The fragment registers with the manager under TAG in onCreate
 * and unregisters in onDestroy. initView loads the manager's chat list, sorts it with chatListSort
 * and hands it to ChatListAdapter. mChatlistInfos is the list the adapter and every callback
 * share: onChatListChange merges incoming chats into it, onDeleteChatRes removes one, and
 * onQueryUIInfoRes repaints names and portraits of visible rows only. Each callback does its work
 * through runOnUiThread before touching views or the list.
 */
package com.sankuai.xm.ui.chatlistfragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.ChatListAdapter;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.IChatListFragmentListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.view.RoundCornerTransform;
import com.sankuai.xm.ui.view.RoundImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChatListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IChatListFragmentListener {
    /**
     * Key under which this fragment registers and unregisters its listener with the manager; the
     * two calls must use the same value.
     */
    private static final String TAG = "ChatListFragment";

    private ListView mListView;
    private ChatListAdapter mListAdapter;

    /**
     * Network banner, hidden in initView and by onConnected, and shown with a status text by
     * onConnecting and onDisconnected.
     */
    private LinearLayout mllNetStatus;
    private TextView mTvNet;

    /**
     * initView replaces this initial empty list with the object chatListSort returns; after that,
     * merges, removals and sorts change that object in place.
     */
    ArrayList<UIChatlistInfo> mChatlistInfos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the removal in onDestroy, so the manager's callbacks reach this fragment
        // between those two lifecycle calls.
        MessageTransferManager.getInstance().registerIChatListFragmentListener(TAG, this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chatlist_fragment_layout, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        mllNetStatus = (LinearLayout) view.findViewById(R.id.ll_net_status);
        mTvNet = (TextView) view.findViewById(R.id.tv_net_status);
        mllNetStatus.setVisibility(View.GONE);
        mListView = (ListView) view.findViewById(R.id.list_chatlist);
        // The adapter starts on the initial empty list and is pointed at the sorted list a few
        // lines below through setChatList.
        mListAdapter = new ChatListAdapter(mChatlistInfos, getChildFragmentManager());
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        ArrayList<UIChatlistInfo> uiChatlistInfos = MessageTransferManager.getInstance().getChatListInfos();
        // chatListSort sorts its argument in place and returns that same object, so mChatlistInfos
        // now refers to the list the manager returned, or to a fresh empty list when it returned
        // null.
        mChatlistInfos = chatListSort(uiChatlistInfos);
        mListAdapter.setChatList(mChatlistInfos);

        notifyDataSetChanged();
    }

    /**
     * Returns a new empty list for null input, otherwise the argument itself after sorting;
     * Collections.sort is stable, so chats equal on pin state and stamp keep their relative order.
     * Example: pinned stamp 5, unpinned stamps 9 and 3 sort as 5, 9, 3.
     */
    public ArrayList<UIChatlistInfo> chatListSort(ArrayList<UIChatlistInfo> chatListInfos) {
        if (chatListInfos == null) {
            chatListInfos = new ArrayList<>();
        }

        // pinned chats first, then newest first
        Collections.sort(chatListInfos, new Comparator<UIChatlistInfo>() {
            @Override
            public int compare(UIChatlistInfo lhs, UIChatlistInfo rhs) {
                if (lhs.topDialog && !rhs.topDialog) {
                    return -1;
                } else if (!lhs.topDialog && rhs.topDialog) {
                    return 1;
                }

                // Three-way compare on stamp yields -1, 0 or 1 directly, putting larger stamps
                // first.
                return (lhs.stamp > rhs.stamp ? -1 : (lhs.stamp == rhs.stamp ? 0 : 1));
            }
        });
        return chatListInfos;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's ViewHolder is the view's tag, and the chat behind the row is the tag of its
        // nick TextView; the long-click and info callbacks look the chat up the same way.
        ChatListAdapter.ViewHolder holder = (ChatListAdapter.ViewHolder) view.getTag();
        UIChatlistInfo info = (UIChatlistInfo) holder.tvNick.getTag();
        if (info != null) {
            // The displayed nick text is passed as the chat title, and chatFormat is narrowed to
            // short for the call.
            MessageTransferManager.getInstance().startChatActivity(getActivity(), info.chatId, info.peerAppid, (short) info.chatFormat, info.pub_kf_uid, holder.tvNick.getText(), info.unread);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        final TextView tvNick = (TextView) view.findViewById(R.id.tv_chat_list_item_nick);
        if (tvNick != null) {
            final UIChatlistInfo info = (UIChatlistInfo) tvNick.getTag();
            if (info != null) {
                // Menu entries come from a string array resource; only index 1 has an action,
                // marking this chat read, and any other choice just closes the dialog.
                String[] strings = getActivity().getResources().getStringArray(R.array.chatlist_items_long_click);
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(tvNick.getText())
                        .setItems(strings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 1:
                                        setChatRead(info);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

            }
        }
        // Returning true consumes the long press, so the item click listener is not fired for it
        // as well.
        return true;
    }

    @Override
    public void onQueryUIInfoRes(final long uid, final UIInfo info) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getChildAt indexes only attached rows, counting from the first visible
                    // position, so child i shows position start + i and rows off screen are not
                    // touched here.
                    int start = mListView.getFirstVisiblePosition();
                    int end = mListView.getLastVisiblePosition();

                    for (int i = 0; i < end - start + 1; i++) {
                        View view = mListView.getChildAt(i);

                        if (view != null) {
                            TextView tvNick = (TextView) view.findViewById(R.id.tv_chat_list_item_nick);

                            if (tvNick != null) {
                                UIChatlistInfo uiChatlistInfo = (UIChatlistInfo) tvNick.getTag();
                                if (uiChatlistInfo != null && info != null) {
                                    // A row matches when its chatId equals the reply's infoId;
                                    // every visible row with that id is updated.
                                    if (uiChatlistInfo.chatId == info.infoId) {

                                        tvNick.setText(info.name);
                                        // this info id shows the service uid before the name
                                        if (info.infoId == 137438953490L) {
                                            // Worked example: service uid 42 and name "Ann" give
                                            // the label "(42)Ann".
                                            tvNick.setText("(" + uiChatlistInfo.pub_kf_uid + ")" + info.name);
                                        }

                                        RoundImageView img = (RoundImageView) view.findViewById(R.id.img_chat_list_item_portrait);
                                        // The manager's round-image flag picks the corner radius:
                                        // 90 when set, 20 otherwise.
                                        if (MessageTransferManager.getInstance().getRoundImage()) {
                                            img.setRectRadius(90);
                                        } else {
                                            img.setRectRadius(20);
                                        }
                                        // resId stays 0 for any type other than 1, 2 or 3, meaning
                                        // that type has no default image.
                                        int resId = 0;
                                        switch (info.type) {
                                            case 1:
                                                resId = R.drawable.default_portrait;
                                                break;
                                            case 2:
                                                resId = R.drawable.default_group_portrait;
                                                break;
                                            case 3:
                                                resId = R.drawable.ic_launcher;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (!TextUtils.isEmpty(info.avatarUrl)) {
                                            // The type's default image, when there is one,
                                            // serves as both the placeholder and the error image.
                                            RequestCreator request = Picasso.with(getActivity()).load(info.avatarUrl).transform(new RoundCornerTransform());
                                            // With resId 0, Picasso loads the URL without
                                            // placeholder or error images.
                                            if (resId != 0) {
                                                request = request.placeholder(resId).error(resId);
                                            }
                                            request.into(img);
                                        } else {
                                            // Without a URL, the type's default image is set
                                            // directly; for an unknown type the resource id passed
                                            // is 0.
                                            img.setImageResource(resId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must use the same TAG as the registration in onCreate.
        MessageTransferManager.getInstance().removeIChatListFragmentListener(TAG);
    }

    @Override
    public void onChatListChange(final ArrayList<UIChatlistInfo> chats) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean contain;
                    for (UIChatlistInfo recInfo : chats) {
                        contain = false;
                        for (UIChatlistInfo info : mChatlistInfos) {
                            // Matching rule: same chatId, chatFormat and peerAppid, and either
                            // equal pub_kf_uid or a stored pub_kf_uid of 0, which matches any
                            // incoming value. Example: stored chatId 7 with pub_kf_uid 0 matches
                            // incoming chatId 7 with pub_kf_uid 55 when format and app id agree.
                            // onDeleteChatRes uses the same rule.
                            if ((recInfo.chatId == info.chatId) && (info.chatFormat == recInfo.chatFormat)
                                    && (recInfo.peerAppid == info.peerAppid) && (
                                    info.pub_kf_uid == recInfo.pub_kf_uid || info.pub_kf_uid == 0)
                                    ) {
                                // Only message fields are copied onto the existing entry;
                                // topDialog, chatId, chatFormat and pub_kf_uid keep their stored
                                // values.
                                info.body = recInfo.body;
                                info.fromNick = recInfo.fromNick;
                                info.groupName = recInfo.groupName;
                                info.msgStatus = recInfo.msgStatus;
                                info.msgType = recInfo.msgType;
                                info.msgUuid = recInfo.msgUuid;
                                info.peerAppid = recInfo.peerAppid;
                                info.sender = recInfo.sender;
                                info.stamp = recInfo.stamp;
                                info.unread = recInfo.unread;
                                contain = true;
                                break;
                            }
                        }
                        if (!contain) {
                            // Unmatched chats are appended, and the sort below gives them their
                            // place.
                            mChatlistInfos.add(recInfo);
                        }
                    }
                    // Re-sorting after the merge restores pinned-then-newest order once stamps
                    // have changed or new entries were added.
                    mListAdapter.setChatList(chatListSort(mChatlistInfos));
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * runOnUiThread runs the refresh at once when called on the UI thread and posts it otherwise,
     * so callers on either thread can use this.
     */
    public void notifyDataSetChanged() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setAllChatRead() {
        // Collects only chats with unread > 0 and sends them in one call; with no unread chats the
        // list sent is empty.
        ArrayList<UIChatlistInfo> infos = new ArrayList<>();
        for (UIChatlistInfo info : mChatlistInfos) {
            if (info.unread > 0) {
                infos.add(info);
            }
        }
        MessageTransferManager.getInstance().notifyChatsRead(infos);
    }

    public void setChatRead(UIChatlistInfo info) {
        // A chat with no unread messages sends nothing.
        if (info.unread > 0) {
            ArrayList<UIChatlistInfo> infos = new ArrayList<>();
            infos.add(info);
            MessageTransferManager.getInstance().notifyChatsRead(infos);
        }
    }

    public void deleteChat(final UIChatlistInfo info) {
        // Only requests the delete; the list changes when onDeleteChatRes reports the result.
        MessageTransferManager.getInstance().deleteChat(info.chatId, info.pub_kf_uid, info.peerAppid, info.chatFormat);
    }

    @Override
    public void onConnected() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mllNetStatus.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onConnecting() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mllNetStatus.setVisibility(View.VISIBLE);
                // The banner stays visible with this text until onConnected hides it.
                mTvNet.setText("正在连接中...");
            }
        });
    }

    @Override
    public void onDisconnected() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mllNetStatus.setVisibility(View.VISIBLE);
                mTvNet.setText("连接已断开");
            }
        });
    }

    @Override
    public void onDeleteChatRes(final int res, final UIChatlistInfo uiChat) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any nonzero res leaves the list untouched and shows a failure toast instead.
                if (res == 0) {//删除会话成功
                    boolean contain = false;
                    for (UIChatlistInfo info : mChatlistInfos) {
                        if ((uiChat.chatId == info.chatId) && (info.chatFormat == uiChat.chatFormat)
                                && uiChat.peerAppid == info.peerAppid
                                && (info.pub_kf_uid == uiChat.pub_kf_uid || info.pub_kf_uid == 0)
                                ) {
                            // The break right after remove ends the for-each loop, which would
                            // otherwise throw ConcurrentModificationException on its next step.
                            mChatlistInfos.remove(info);
                            contain = true;
                            break;
                        }
                    }
                    // Sorting and refreshing happen only if an entry was removed; an unknown chat
                    // changes nothing.
                    if (contain) {
                        mListAdapter.setChatList(chatListSort(mChatlistInfos));
                        notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getActivity(), "会话删除失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Scrolls to the first chat with unread messages below the top visible row, converting between
     * list and adapter positions with the header count. Example: with 1 header and first visible
     * position 4, adapter index 3 is on top, the scan starts at 4, and a hit at index 6 selects
     * list position 7. Returns early when the view has not been built.
     */
    public void onTabClick() {
        if (mListView == null || mListAdapter == null) {
            return;
        }
        int listHeaderCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition() - listHeaderCount;
        int count = mListAdapter.getCount();
        for (int i = first + 1; i < count; i++) {
            // The i >= 0 check skips the negative indexes that occur while header rows sit at the
            // top of the list.
            if (i >= 0 && mChatlistInfos.get(i).unread > 0) {
                mListView.setSelection(i + listHeaderCount);
                return;
            }
        }
        // Falling back to position 0 wraps to the top, so repeated taps cycle through the unread
        // chats.
        mListView.setSelection(0);
    }
}
