/*
 * Lets the user pick up to limit contacts from the roster and returns their ids to the caller. It
 * loads type-1 entries from MessageTransferManager, sorts them, and hands them to a
 * PickRostersAdapter behind an IndexListView with a side letter index. It then preselects the uids
 * supplied by the host PickRostersActivity. While registered as a roster listener, from onCreate
 * to onDestroy, it merges buddy and info updates into mUIInfos, re-sorts, and refreshes on the UI
 * thread. Taps toggle ids in chooseRosters, which drives the confirm button's count, and confirm
 * puts the ids into the activity's result intent and finishes.
 */
package com.sankuai.xm.ui.rosterlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.PickRostersActivity;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.PickRostersAdapter;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.IRosterListFragmentListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.util.PinyinUtils;
import com.sankuai.xm.ui.view.indexlistview.IndexListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

public class PickRostersFragment extends BaseFragment implements AdapterView.OnItemLongClickListener, IndexListView.OnListItemClickListener
        , View.OnClickListener, IRosterListFragmentListener {

    private              IndexListView mListView;
    private              PickRostersAdapter mListAdapter;
    /**
     * The contact list given to the adapter through setRosterList; callbacks update its entries in
     * place and append new ones.
     */
    private ArrayList<UIInfo> mUIInfos = new ArrayList<>();
    private Button mBtnConfirm;
    public static final String PICK_ROSTER_CHOOSED_ROSTERS = "uids";
    private static final String TAG                         = "PickRostersFragment";

    /**
     * Maximum number of selections, 1 by default; the click handler refuses a new pick once the
     * set size equals this value.
     */
    public int limit = 1;
    /**
     * Chosen uids. A HashSet holds each uid once, and its iteration order, not the list order, is
     * the order getChooseRoster returns.
     */
    private HashSet<Long> chooseRosters = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageTransferManager.getInstance().registerIRosterListFragmentListener(TAG, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pick_rosters_fragment_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mBtnConfirm = (Button) view.findViewById(R.id.btn_pick_roster_confirm);
        mBtnConfirm.setText("\u786e\u5b9a");
        // Confirm starts disabled and is enabled only once at least one contact is chosen.
        mBtnConfirm.setEnabled(false);
        mBtnConfirm.setOnClickListener(this);
        mListView = (IndexListView) view.findViewById(R.id.list_pick_rosters);
        mListAdapter = new PickRostersAdapter(mUIInfos, getChildFragmentManager());
        mListView.setAdapter(mListAdapter);
        mListView.setOnListItemClickListener(this);
        mListView.setOnSideIndexLetterTouchListener(new IndexListView.OnSideIndexLetterTouchListener() {
            @Override
            public void onLetterTouched(String word) {
                // A position of -1 means no section exists for the touched letter, so the list
                // stays where it is.
                int position = mListAdapter.getPositionForSection(word.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
        // The roster comes from the manager's type-1 entries and reaches the adapter through
        // setRosterList after sorting.
        mUIInfos = MessageTransferManager.getInstance().getUIInfos((short) 1);
        mListAdapter.setRosterList(sort(mUIInfos));
        // Casting the host to PickRostersActivity means this fragment works only inside that
        // activity; the uids it supplies become the adapter's preselected ids.
        setUids(((PickRostersActivity) getActivity()).getUids());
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

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onQueryUInfoRes(long lRes, UIInfo uiInfo) {
        // Only the first entry with a matching infoId is updated and an unknown id changes
        // nothing. The list is still re-sorted, because a new name can change an entry's position.
        for (UIInfo rosterItem : mUIInfos) {
            if (uiInfo.infoId == rosterItem.infoId) {
                rosterItem.name = uiInfo.name;
                rosterItem.type = uiInfo.type;
                rosterItem.avatarUrl = uiInfo.avatarUrl;
                break;
            }
        }
        mListAdapter.setRosterList(sort(mUIInfos));
        notifyDataSetChanged();
    }

    @Override
    public void onGetBuddyList(ArrayList<UIInfo> uiInfos) {
        // Merges by infoId: known entries take the new name, type and avatar, and unknown ones are
        // appended. If the incoming list holds the same id twice, the second copy updates the
        // first one appended.
        for (UIInfo recUIInfo : uiInfos) {
            boolean contain = false;
            for (UIInfo rosterItem : mUIInfos) {
                if (recUIInfo.infoId == rosterItem.infoId) {
                    rosterItem.name = recUIInfo.name;
                    rosterItem.type = recUIInfo.type;
                    rosterItem.avatarUrl = recUIInfo.avatarUrl;
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                mUIInfos.add(recUIInfo);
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
     * Posting to the UI thread lets listener callbacks call this from any thread. getActivity() is
     * dereferenced, so the fragment must still be attached.
     */
    public void notifyDataSetChanged() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pick_roster_confirm) {
            // The result reuses the intent that started the activity, so its original extras go
            // back together with the chosen uids under "uids".
            Intent data = getActivity().getIntent();
            data.putExtra(PICK_ROSTER_CHOOSED_ROSTERS, getChooseRoster());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * Copies the set into a new list, which is empty when nothing is chosen.
     */
    public ArrayList<Long> getChooseRoster() {
        ArrayList<Long> mUids = new ArrayList<>();
        Iterator iter = chooseRosters.iterator();
        while (iter.hasNext()) {
            Long key = (Long) iter.next();
            mUids.add(key);
        }
        return mUids;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Has no effect until initView has built the adapter.
     */
    public void setUids(ArrayList<Long> uids) {
        if (mListAdapter != null) {
            mListAdapter.setUids(uids);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The sort key is the part of passport before '@', upper-cased; for example, "abc@def" gives
     * "ABC". With no passport, the key is the first pinyin syllable of the name, upper-cased, and
     * with neither it is the empty string, which sorts first. The list is sorted in place and
     * returned, and null becomes a new empty list.
     */
    public ArrayList<UIInfo> sort(ArrayList<UIInfo> uiInfos) {
        if (uiInfos == null) {
            uiInfos = new ArrayList<>();
        } else {
            Collections.sort(uiInfos, new Comparator<UIInfo>() {
                @Override
                public int compare(UIInfo un1, UIInfo un2) {
                    String name1 = "";
                    String name2 = "";
                    if (!TextUtils.isEmpty(un1.passport)) {
                        if (un1.passport.contains("@")) {
                            String[] tempName = un1.passport.split("@");
                            name1 = tempName[0].toUpperCase();
                        } else {
                            name1 = un1.passport.toUpperCase();
                        }
                    } else if(!TextUtils.isEmpty(un1.name)){
                        String[] result = PinyinUtils.hanzi2Pinyin(un1.name);
                        name1 = result[0].toUpperCase();
                    }

                    if (!TextUtils.isEmpty(un2.passport)) {
                        if (un2.passport.contains("@")) {
                            String[] tempName = un2.passport.split("@");
                            name2 = tempName[0].toUpperCase();
                        } else {
                            name2 = un2.passport.toUpperCase();
                        }

                    } else if(!TextUtils.isEmpty(un2.name)){
                        String[] result = PinyinUtils.hanzi2Pinyin(un2.name);
                        name2 = result[0].toUpperCase();
                    }
                    return name1.compareTo(name2);
                }
            });
        }
        return uiInfos;
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position, long unixID) {
        PickRostersAdapter.ViewHolder viewHolder = (PickRostersAdapter.ViewHolder) view.getTag();
        // The tag is the infoId set by PickRosterItemFragment; a value of 0 makes the tap do
        // nothing.
        long uid = (Long) viewHolder.tvNick.getTag();
        if (uid != 0) {
            if (chooseRosters.contains(uid)) {
                chooseRosters.remove(uid);
                mListAdapter.setChooseRosters(chooseRosters);
                viewHolder.radioButton.setChecked(false);
            } else {
                // At the limit, the tap is refused with a toast that puts the limit between two
                // strings, and the checkbox and button stay unchanged.
                if(chooseRosters.size() == limit){
                    Toast.makeText(getActivity(), getString(R.string.pick_most_choose)+limit+getString(R.string.pick_people), Toast.LENGTH_SHORT).show();
                    return;
                }
                viewHolder.radioButton.setChecked(true);
                chooseRosters.add(uid);
                mListAdapter.setChooseRosters(chooseRosters);
            }
            // The button label shows the count; for example, two chosen contacts give the ok text
            // followed by "(2)". Zero restores the plain label and disables the button.
            int size = chooseRosters.size();
            if(size == 0){
                mBtnConfirm.setText(R.string.chat_btn_ok);
                mBtnConfirm.setEnabled(false);
            }else{
                mBtnConfirm.setEnabled(true);
                mBtnConfirm.setText(getString(R.string.chat_btn_ok)+"("+size+")");
            }
        }
    }
}
