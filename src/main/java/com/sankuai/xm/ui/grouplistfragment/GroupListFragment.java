/*
 * Shows the user's groups in a ListView sorted by the pinyin of each name. onCreate registers this
 * fragment as MessageTransferManager's group-list listener, and onDestroy clears it again.
 * initView loads the first list from MessageTransferManager. After that, onGrpListGetRes merges
 * whole lists and onQueryGInfoRes updates single groups. Each update re-sorts mUIInfos, hands it
 * to the adapter and asks for a refresh on the UI thread. A tap passes the group id and its shown
 * name to ActionManager's avatar click listener.
 */
package com.sankuai.xm.ui.grouplistfragment;

import android.app.Activity;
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
import com.sankuai.xm.ui.adapter.GroupListAdapter;
import com.sankuai.xm.ui.adapter.RosterViewHolder;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.IGroupListFragmentListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupListFragment extends BaseFragment implements IGroupListFragmentListener, AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "GroupListFragment";
    /**
     * Working list of groups. initView replaces this initial empty list with
     * MessageTransferManager's list, and both callbacks merge into the replacement.
     */
    ArrayList<UIInfo> mUIInfos = new ArrayList<UIInfo>();// uiinfo
    private ListView mListView;
    private GroupListAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageTransferManager.getInstance().setIGroupListFragmentListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grouplist_fragment_layout, container,
                false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.list_grouplist);
        // The adapter is built on the initial empty list; the loaded data reaches it through
        // setGroupList below.
        mListAdapter = new GroupListAdapter(mUIInfos, getChildFragmentManager());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mUIInfos = MessageTransferManager.getInstance().getUIInfos(UIInfo.TYPE_IM_GROUP);
        // sort orders mUIInfos in place and returns that same list object.
        mListAdapter.setGroupList(sort(mUIInfos));
        notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the row's tag being a RosterViewHolder whose nick view carries the row's
        // UIInfo, as GroupItemFragment.getContentView sets them.
        RosterViewHolder holder = (RosterViewHolder) view.getTag();
        UIInfo uiInfo = (UIInfo) holder.tvNick.getTag();
        if (uiInfo != null) {
            ActionManager.getInstance().getAvatarClickListener().avatarGroupInfoClick(getActivity(), uiInfo.infoId, holder.tvNick.getText().toString());
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onQueryGInfoRes(long fromUid, UIInfo uiInfo) {
        //获取到群信息
        for (UIInfo info : mUIInfos) {
            // Only the first entry with a matching infoId is updated; an unknown id is ignored
            // here, whereas onGrpListGetRes would append it.
            if (uiInfo.infoId == info.infoId) {
                info.avatarUrl = uiInfo.avatarUrl;
                info.name = uiInfo.name;
                info.type = uiInfo.type;
                break;
            }
        }
        if (mListAdapter != null) {
            mListAdapter.setGroupList(sort(mUIInfos));
        }
        notifyDataSetChanged();
    }

    @Override
    public void onGrpListGetRes(final ArrayList<UIInfo> uiInfos) {
        Runnable merge = new Runnable() {
            @Override
            public void run() {
                // Each incoming group either overwrites avatar, name and type on the first entry
                // with the same infoId or is appended as is. For example, list [A(1)] merged with
                // [A'(1), B(2)] gives [A carrying A's new fields, B], which is then sorted.
                for (UIInfo uiInfoItem : uiInfos) {
                    boolean contain = false;
                    for (UIInfo uiInfo : mUIInfos) {
                        if (uiInfoItem.infoId == uiInfo.infoId) {
                            uiInfo.avatarUrl = uiInfoItem.avatarUrl;
                            uiInfo.name = uiInfoItem.name;
                            uiInfo.type = uiInfoItem.type;
                            contain = true;
                            break;
                        }
                    }
                    if (!contain) {
                        mUIInfos.add(uiInfoItem);
                    }
                }
                if (mListAdapter != null) {
                    mListAdapter.setGroupList(sort(mUIInfos));
                }
                notifyDataSetChanged();
            }
        };
        Activity activity = getActivity();
        // Without an attached activity the merge runs on the calling thread, and the refresh it
        // asks for is skipped.
        if (activity != null) {
            activity.runOnUiThread(merge);
        } else {
            merge.run();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 将回调设置为null，否则导致内存泄露
        MessageTransferManager.getInstance().setIGroupListFragmentListener(null);
    }

    public void notifyDataSetChanged() {
        // When detached, no refresh is posted at all.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mListAdapter != null) {
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public ArrayList<UIInfo> sort(ArrayList<UIInfo> mGroupArrayList) {
        // A null argument yields a new empty list, so callers always get a non-null list back.
        if (mGroupArrayList == null) {
            mGroupArrayList = new ArrayList<>();
        } else {
            Collections.sort(mGroupArrayList, new Comparator<UIInfo>() {
                @Override
                public int compare(UIInfo lhs, UIInfo rhs) {
                    String s1 = "";
                    String s2 = "";
                    if (!TextUtils.isEmpty(lhs.name)) {
                        // The key is element 0 of hanzi2Pinyin's result, upper-cased. A null or
                        // empty name keeps the key "", which sorts before any non-empty key.
                        // Collections.sort is stable, so equal keys keep their earlier order.
                        s1 = PinyinUtils.hanzi2Pinyin(lhs.name)[0].toUpperCase();
                    }
                    if (!TextUtils.isEmpty(rhs.name)) {
                        s2 = PinyinUtils.hanzi2Pinyin(rhs.name)[0].toUpperCase();
                    }
                    return s1.compareTo(s2);
                }
            });
        }
        return mGroupArrayList;
    }

}
