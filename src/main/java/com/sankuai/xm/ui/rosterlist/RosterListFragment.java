/*
 * Shows a list of people in an IndexListView, kept sorted and kept in step with roster updates
 * that arrive through MessageTransferManager. onCreateView inflates the layout, wires up the list,
 * loads the first entries and registers this fragment under TAG as the listener, and onDestroy
 * removes that registration. Both update callbacks merge incoming data into the shared mUIInfos
 * list, re-sort it in place, hand it to the adapter and post an adapter refresh to the UI thread.
 * Touching a side index letter jumps to that letter's section, and a row tap goes either to the
 * head-item listener or to the avatar click listener held by ActionManager.
 */
package com.sankuai.xm.ui.rosterlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.AvatarClickListener;
import com.sankuai.xm.ui.action.actionInterface.OnHeadItemClickListener;
import com.sankuai.xm.ui.adapter.RosterListAdapter;
import com.sankuai.xm.ui.adapter.RosterViewHolder;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.IRosterListFragmentListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.util.PinyinUtils;
import com.sankuai.xm.ui.view.indexlistview.IndexListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 组织架构列表，也可以用于任意名字列表显示，使用了IndexListView
 */
public class RosterListFragment extends BaseFragment implements IRosterListFragmentListener, IndexListView.OnIndexListItemClickListener, IndexListView.OnIndexListItemLongClickListener {

    private static final String TAG = "RosterListFragment";

    private IndexListView mListView;//用于显示名字列表
    private RosterListAdapter mListAdapter;
    /**
     * When not null, this is the very object that sort returns and setRosterList receives, so
     * later merges work on the list given to the adapter. It stays null if the first load returns
     * null, and then onQueryUInfoRes ignores updates until onGetBuddyList creates it.
     */
    ArrayList<UIInfo> mUIInfos;//所有的需要展示的人员

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rosterlist_fragment_layout, container, false);
        initView(view);
        // Registration and the removal in onDestroy both use TAG, so they must keep using the same
        // key.
        MessageTransferManager.getInstance().registerIRosterListFragmentListener(TAG, this);
        return view;
    }

    private void initView(View view) {
        mListView = (IndexListView) view.findViewById(R.id.list_rosterlist);
        mListAdapter = new RosterListAdapter(getActivity(),getChildFragmentManager());
        mListView.setAdapter(mListAdapter);
        mListView.setOnListItemClickListener(this);
        mListView.setOnListItemLongClickListener(this);

        final IndexListView.OnSideIndexLetterTouchListener touchListener = new IndexListView.OnSideIndexLetterTouchListener() {
            @Override
            public void OnSideIndexLetterTouched(String letter) {
                int position;
                // Only the first character of the touched letter is looked up; -1 means no row
                // starts that section, and the list keeps its scroll position.
                position = mListAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        };
        mListView.setOnSideIndexLetterTouchListener(touchListener);

        //数据初始化
        mUIInfos = MessageTransferManager.getInstance().getUIInfos((short) 1);
        mListAdapter.setRosterList(sort(mUIInfos));
        notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 更新已有人员的信息并刷新列表
     *
     * @param uid
     * @param recInfo
     */
    @Override
    public void onQueryUInfoRes(long uid, UIInfo recInfo) {
        // Only entries already known are updated, matched by infoId, and the first match wins.
        // passport is not copied, so an entry's sort key changes only when it has no passport and
        // is sorted by name.
        if (mUIInfos != null) {
            for (UIInfo info : mUIInfos) {
                if (recInfo.infoId == info.infoId) {
                    info.name = recInfo.name;
                    info.avatarUrl = recInfo.avatarUrl;
                    info.type = recInfo.type;
                    break;
                }
            }
            mListAdapter.setRosterList(sort(mUIInfos));
            notifyDataSetChanged();
        }
    }

    /**
     * 合并收到的人员列表：已有的更新信息，没有的添加，然后刷新列表
     *
     * @param rosterList
     */
    @Override
    public void onGetBuddyList(ArrayList<UIInfo> rosterList) {
        // Incoming entries whose infoId matches an existing one overwrite its name, avatar and
        // type; the others are appended as the received objects. If rosterList holds two entries
        // with id 7 and the list has none, the first is added and the second then matches it and
        // overwrites its fields.
        if (mUIInfos == null) {
            mUIInfos = new ArrayList<>();
        }
        for (UIInfo recInfo : rosterList) {
            boolean contain = false;
            for (UIInfo info : mUIInfos) {
                if (recInfo.infoId == info.infoId) {
                    info.name = recInfo.name;
                    info.avatarUrl = recInfo.avatarUrl;
                    info.type = recInfo.type;
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                mUIInfos.add(recInfo);
            }
        }
        mListAdapter.setRosterList(sort(mUIInfos));
        notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageTransferManager.getInstance().removeIRosterListFragmentListener(TAG);
    }

    /**
     * runOnUiThread runs the refresh at once when already on the UI thread and queues it
     * otherwise. It calls getActivity directly, so the fragment must be attached.
     */
    public void notifyDataSetChanged() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 按帐号（@之前的部分）或名字的拼音排序
     */
    public ArrayList<UIInfo> sort(ArrayList<UIInfo> uiInfos) {
        // A null input yields a new empty list, and the caller's reference is left as it was; a
        // non-null list is sorted in place and returned.
        if (uiInfos == null) {
            uiInfos = new ArrayList<>();
        } else {
            Collections.sort(uiInfos, new Comparator<UIInfo>() {
                @Override
                public int compare(UIInfo lhs, UIInfo rhs) {
                    String one = "";
                    String two = "";
                    if (!TextUtils.isEmpty(lhs.passport)) {
                        if (lhs.passport.contains("@")) {
                            one = lhs.passport.split("@")[0].toUpperCase();
                        } else {
                            one = lhs.passport.toUpperCase();
                        }
                    } else if (!TextUtils.isEmpty(lhs.name)) {
                        one = PinyinUtils.hanzi2Pinyin(lhs.name)[0].toUpperCase();
                    }
                    if (!TextUtils.isEmpty(rhs.passport)) {
                        if (rhs.passport.contains("@")) {
                            two = rhs.passport.split("@")[0].toUpperCase();
                        } else {
                            two = rhs.passport.toUpperCase();
                        }
                    } else if (!TextUtils.isEmpty(rhs.name)) {
                        two = PinyinUtils.hanzi2Pinyin(rhs.name)[0].toUpperCase();
                    }
                    return one.compareTo(two);
                }
            });
        }
        return uiInfos;
    }


    @Override
    public void OnIndexListItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // Positions below getAboveItemCount are header rows, and their raw position goes to the
        // head-item listener. Other rows carry their UIInfo as the tag on the holder's tvNick, and
        // the tap is dropped when there is no tag or no listener.
        if (position < mListAdapter.getAboveItemCount()) {
            OnHeadItemClickListener listener = ActionManager.getInstance().getOnHeadItemClickListener();
            if (listener != null) {
                listener.onItemClick(getActivity(), position);
            }
        } else {
            RosterViewHolder holder = (RosterViewHolder) view.getTag();
            final UIInfo info = (UIInfo) holder.tvNick.getTag();
            if (info != null) {
                AvatarClickListener clickListener = ActionManager.getInstance().getAvatarClickListener();
                if (clickListener != null) {
                    clickListener.avatarInfoClick(getActivity(), info.infoId, info.name);
                }
            }
        }

    }

    /**
     * Long presses are received but have no effect.
     */
    @Override
    public void onIndexListItemLongClicked(AdapterView<?> parent, View view, int position, long id) {

    }
}
