/*
 * Shows the public account list, using the UIInfo entries of type 3 from MessageTransferManager,
 * sorted by the pinyin of each name. The fragment registers as the manager's public-list listener
 * in onCreate and unregisters in onDestroy. When updated info arrives, onQueryUIInfoRes merges it
 * into the held list, re-sorts the list, hands it to the adapter and refreshes. A tap reads the
 * row's UIInfo from view tags and forwards its id and name to the avatar click listener from
 * ActionManager.
 */
package com.sankuai.xm.ui.pubaccountslist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.adapter.PubAccountListAdapter;
import com.sankuai.xm.ui.adapter.RosterViewHolder;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.IPubListFragmentListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PubAccountListFragment extends BaseFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, IPubListFragmentListener {

    private static final String TAG = "PubAccountListFragment";
    private ListView mListView;
    private PubAccountListAdapter mListAdapter;
    /**
     * Starts out empty and is handed to the adapter at construction. initView then replaces it
     * with the fetched list.
     */
    ArrayList<UIInfo> UIInfos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageTransferManager.getInstance().setIPubListFragmentListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grouplist_fragment_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.list_grouplist);
        // The adapter is built before any data is fetched. The real list is supplied through
        // setAccountList a few lines below.
        mListAdapter = new PubAccountListAdapter(UIInfos, getChildFragmentManager());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // sort reorders its argument in place and returns it, so UIInfos becomes the fetched list
        // itself. A null result from the manager becomes a new empty list instead.
        UIInfos = sort(MessageTransferManager.getInstance().getUIInfos((short) 3));
        mListAdapter.setAccountList(sort(UIInfos));
        notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's tag is a RosterViewHolder, and its nickname view carries the row's UIInfo as a
        // tag, matching what PubAccountsItemFragment.getContentView sets.
        final RosterViewHolder viewHolder = (RosterViewHolder) view.getTag();
        final UIInfo uiInfo = (UIInfo) viewHolder.tvNick.getTag();
        if (uiInfo != null) {
            ActionManager.getInstance().getAvatarClickListener().avatarPubInfoClick(getActivity(), uiInfo.infoId, uiInfo.name);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the registration so the manager no longer holds or calls back into this destroyed
        // fragment.
        MessageTransferManager.getInstance().setIPubListFragmentListener(null);
    }

    //刷新公众号列表
    public void notifyDataSetChanged() {
        // A detached fragment has no activity, so the refresh is skipped. Posting through
        // runOnUiThread lets callers on any thread trigger it, because adapter notifications must
        // happen on the UI thread.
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
    public void onQueryUIInfoRes(long pubId, UIInfo uiInfo) {
        // Only the first entry with a matching infoId is updated. If nothing matches, the list is
        // unchanged but is still re-sorted and refreshed.
        for (UIInfo info : UIInfos) {
            if (uiInfo.infoId == info.infoId) {
                info.avatarUrl = uiInfo.avatarUrl;
                info.infoId = uiInfo.infoId;
                info.type = uiInfo.type;
                info.name = uiInfo.name;
                break;
            }
        }

        mListAdapter.setAccountList(sort(UIInfos));
        notifyDataSetChanged();
    }


    /**
     * Sorts in place by the upper-cased first element of hanzi2Pinyin for each name. An empty or
     * null name compares as "", so it sorts ahead of any named account. Collections.sort is
     * stable, so two accounts with equal keys keep their earlier order.
     */
    public ArrayList<UIInfo> sort(ArrayList<UIInfo> pubAccounts) {
        if (pubAccounts == null) {
            pubAccounts = new ArrayList<>();
        } else {
            Collections.sort(pubAccounts, new Comparator<UIInfo>() {
                @Override
                public int compare(UIInfo o1, UIInfo o2) {
                    String pinyin1 = "";
                    String pinyin2 = "";
                    if (!TextUtils.isEmpty(o1.name)) {
                        pinyin1 = PinyinUtils.hanzi2Pinyin(o1.name)[0].toUpperCase();
                    }
                    if (!TextUtils.isEmpty(o2.name)) {
                        pinyin2 = PinyinUtils.hanzi2Pinyin(o2.name)[0].toUpperCase();
                    }
                    return pinyin1.compareTo(pinyin2);
                }
            });
        }

        return pubAccounts;
    }
}
