/*
 * Lets the user pick one recent chat and returns it to the calling activity as its result. The
 * fragment registers itself as a chat list callback for its lifetime and fills its list from an
 * asynchronous chat list query, sorted newest first. When contact card info arrives, it refreshes
 * the visible rows. Tapping a row selects or clears it, and the confirm button is enabled only
 * while a chat is chosen. Confirming copies the chosen chat's fields into the activity's intent,
 * sets RESULT_OK and finishes. setParams supplies the limit shown in the toast and the message
 * uuid that is passed back.
 */
package com.sankuai.xm.ui.rosterlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.chatkit.util.ImageLoader;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.im.IMCallback;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseFragment;
import com.sankuai.xm.ui.adapter.PickRecentChatAdapter;
import com.sankuai.xm.ui.adapter.ChatListAdapter.ChatListViewHolder;
import com.sankuai.xm.ui.registry.ChatListListenerRegistry;
import com.sankuai.xm.ui.ChatListManager;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.VCardInfo;
import com.sankuai.xm.ui.service.ChatListCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PickRecentChatFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ChatListCallback, View.OnClickListener {

    public static final String INTENT_STRING_APPID = "appid";

    /**
     * Used only in the toast text; the selection logic holds at most one chat whatever this value
     * is.
     */
    public int limit = 1;

    private Button mBtnConfirm;

    /**
     * Latest chat list from the query; the adapter always receives copies of it, never this list
     * itself.
     */
    private List<UIChatlistInfo> chatlistInfos = new ArrayList<>();
    private PickRecentChatAdapter mListAdapter;
    public static final String TAG = "PickRecentChatFragment";
    private ListView mListView;
    /**
     * The chat currently selected, or null; the confirm button's enabled state follows it.
     */
    private UIChatlistInfo chooseInfo;

    /**
     * Passed back unchanged in the result intent under INTENT_STRING_MSGUUID.
     */
    public String msgUuid;

    public static final String INTENT_STRING_CHATID = "chatId";

    public static final String INTENT_STRING_CUSTOMER_UID = "customerId";

    public static final String INTENT_STRING_CHAT_FORMAT = "chatFormat";

    public static final String INTENT_STRING_CHAT_CHANNEL = "channel";

    public static final String INTENT_STRING_UNREAD = "unReadCount";

    public static final String INTENT_STRING_MSGUUID = "msgUuid";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This registration under TAG is undone in onDestroy.
        ChatListListenerRegistry.getInstance().register(
                TAG, this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pick_recent_chat_fragment_layout, container, false);

        initView(v);
        return v;
    }

    private void initView(View view) {
        mBtnConfirm = (Button) view.findViewById(R.id.btn_pick_recent_chat_confirm);
        mBtnConfirm.setText(R.string.chat_btn_ok);
        // Disabled until a row is chosen, so onClick can rely on chooseInfo being set.
        mBtnConfirm.setEnabled(false);
        mBtnConfirm.setOnClickListener(this);
        mListView = (ListView) view.findViewById(R.id.list_pick_recent_chat);
        // Starts with a copy of the list, which is still empty here until the query result
        // arrives.
        mListAdapter = new PickRecentChatAdapter(new ArrayList<>(chatlistInfos), getChildFragmentManager());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);

        ChatListManager.getInstance().queryChatList(new IMCallback<List<UIChatlistInfo>>() {
            @Override
            public void onResult(List<UIChatlistInfo> data) {
                // A null or empty result leaves the list currently shown.
                if (data != null && !data.isEmpty()) {
                    chatlistInfos = data;
                    // Sorts the fragment's list in place, then hands the adapter a copy.
                    mListAdapter.setRecentChatList(new ArrayList<>(chatListSort(chatlistInfos)));
                    notifyDataSetChanged();
                }
            }
        });

    }


    /**
     * Sorts the given list in place by stamp, largest first, and returns that same list; null
     * gives a new empty list. For example, stamps 5, 9, 7 become 9, 7, 5. Equal stamps compare as
     * 0 and keep their order, since Collections.sort is stable.
     */
    public List<UIChatlistInfo> chatListSort(List<UIChatlistInfo> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareStamp((UIChatlistInfo) lhs, (UIChatlistInfo) rhs);
            }

            private int compareStamp(UIChatlistInfo lhs, UIChatlistInfo rhs) {
                if (lhs.stamp > rhs.stamp) {
                    return -1;
                } else if (lhs.stamp == rhs.stamp) {
                    return 0;
                }

                return 1;
            }
        });

        return data;
    }


    /**
     * Posts the adapter refresh to the UI thread because it can be called from the query callback.
     * Does nothing once the fragment is detached from its activity.
     */
    public void notifyDataSetChanged() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onCreate, so the registry stops calling back into this
        // fragment.
        ChatListListenerRegistry.getInstance().unregister(TAG);
    }


    @Override
    public void onChatListChange(List<UIChatlistInfo> infoList) {
    }

    @Override
    public void onChatListDelete(List<UIChatlistInfo> channelIdLists) {
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        return false;
    }

    @Override
    public void onQueryUIInfoRes(long reqId, final VCardInfo vCardInfo) {

        // Skipped once detached, because the update has to be posted to the activity's UI thread.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int firstVisiblePos = mListView.getFirstVisiblePosition();
                int lastVisiblePos = mListView.getLastVisiblePosition();

                // getChildAt indexes children relative to the first visible row, so i runs from 0
                // to the visible row count minus 1. For rows 4 through 7, that is 0 to 3.
                for (int i = 0; i < (lastVisiblePos - firstVisiblePos + 1); i++) {
                    View child = null;
                    child = mListView.getChildAt(i);

                    if (child == null) {
                        continue;
                    }

                    ////如果Nick改变了
                    TextView nick = (TextView) child.findViewById(R.id.tv_recent_chat_item_nick);

                    if (nick == null) {
                        continue;
                    }

                    // Each row tags its nick view with the UIChatlistInfo it shows; this is how a
                    // row is matched to the card's id.
                    UIChatlistInfo chatListInfo = (UIChatlistInfo) nick.getTag();

                    if (chatListInfo == null || vCardInfo == null) {
                        continue;
                    }

                    if (chatListInfo.chatId == vCardInfo.id) {
                        nick.setText(vCardInfo.name);
                        RoundImageView portrait = (RoundImageView) child.findViewById(R.id
                                .img_recent_chat_item_portrait);
                        ImageLoader.loadPortrait(getContext(),vCardInfo.avatarUrl,portrait);
                    }
                }

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatListViewHolder vh = (ChatListViewHolder) view.getTag();

        UIChatlistInfo info = (UIChatlistInfo) vh.nickView.getTag();

        if (info == null) {
            return;
        }

        // Tapping the chosen chat again clears the selection.
        if (chooseInfo != null && chooseInfo.chatId == info.chatId) {
            chooseInfo = null;
            mListAdapter.setChooseInfo((UIChatlistInfo) null);
            vh.checkBox.setChecked(false);
        } else {
            // Another chat is already chosen, so the tap is refused with a toast and the button
            // state is left as it is.
            if (chooseInfo != null) {
                Toast.makeText(getActivity(), getString(R.string.pick_only_choose)  + limit + getString(R.string.pick_people), Toast.LENGTH_SHORT).show();
                return;
            } else {
                vh.checkBox.setChecked(true);
                chooseInfo = info;
                mListAdapter.setChooseInfo(chooseInfo);
            }
        }

        if (chooseInfo == null) {
            mBtnConfirm.setEnabled(false);
        } else {
            mBtnConfirm.setEnabled(true);
        }

    }

    public void setParams(int limit, String msgUuid) {
        this.limit = limit;
        this.msgUuid = msgUuid;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_pick_recent_chat_confirm) {
            Intent intent = getActivity().getIntent();
            // chooseInfo is non-null here because the button is enabled only while a chat is
            // chosen. The extras go into the activity's own launching intent, which is then
            // returned as the result.
            intent.putExtra(INTENT_STRING_CHATID, chooseInfo.chatId);
            intent.putExtra(INTENT_STRING_APPID, chooseInfo.peerAppid);
            intent.putExtra(INTENT_STRING_CUSTOMER_UID, chooseInfo.pub_kf_uid);
            // The chat format travels as a short, so the receiver has to read it with
            // getShortExtra.
            intent.putExtra(INTENT_STRING_CHAT_FORMAT, (short) chooseInfo.chatFormat);
            intent.putExtra(INTENT_STRING_CHAT_CHANNEL, chooseInfo.channel);
            intent.putExtra(INTENT_STRING_UNREAD, chooseInfo.unread);
            intent.putExtra(INTENT_STRING_MSGUUID, msgUuid);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }


}
