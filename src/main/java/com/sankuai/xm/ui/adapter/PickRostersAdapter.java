/*
 * Lists contacts for multi-selection, with rows built by a headless PickRosterItemFragment that
 * initFragments adds under TAG. Two id sets drive each row. mUids holds contacts that are shown
 * but cannot be picked, and mChooseRosters holds the current selection supplied by the caller.
 * getPositionForSection maps a side index letter to a list position, using the passport or,
 * failing that, the pinyin of the name.
 */
package com.sankuai.xm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.rosterlist.PickRosterItemFragment;
import com.sankuai.xm.ui.util.PinyinUtils;
import com.sankuai.xm.ui.view.indexlistview.SideIndexBar;

import java.util.ArrayList;
import java.util.HashSet;

public class PickRostersAdapter extends BaseAdapter {
    public static final String TAG = "PickRostersAdapter";

    public static class ViewHolder extends RosterViewHolder {
        //联系人显示Item
        public CheckBox radioButton;

    }

    ArrayList<UIInfo> mUIUInfos = new ArrayList<UIInfo>();
    /**
     * Ids shown as already present; isEnabled disables these rows.
     */
    private HashSet<Long> mUids = new HashSet<Long>();
    /**
     * Replaced by setChooseRosters with the caller's own set, so later changes to that set show up
     * on the next redraw.
     */
    private HashSet<Long> mChooseRosters = new HashSet<Long>();


    private FragmentManager fm;

    public PickRostersAdapter(ArrayList<UIInfo> uiUInfos, FragmentManager fm) {
        setRosterList(uiUInfos);
        this.fm = fm;
        initFragments();
    }

    @Override
    public int getCount() {
        return mUIUInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mUIUInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Fragment fragment = fm.findFragmentByTag(TAG);
        UIInfo item = mUIUInfos.get(position);
        if (fragment != null && item != null) {
            // The row gets its position and this adapter together with the two membership flags.
            return ((PickRosterItemFragment) fragment).getContentView(convertView, item, mUids.contains(item.infoId), position, this, mChooseRosters.contains(item.infoId));
        }
        return null;
    }

    /**
     * A null list empties the adapter.
     */
    public void setRosterList(ArrayList<UIInfo> uiUInfos) {
        if (uiUInfos == null) {
            uiUInfos = new ArrayList<UIInfo>();
        }
        mUIUInfos.clear();
        mUIUInfos.addAll(uiUInfos);
    }

    public void initFragments() {
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.findFragmentByTag(TAG) == null) {
            PickRosterItemFragment fragment = new PickRosterItemFragment();
            ft.add(fragment, TAG);
        }
        if (!ft.isEmpty()) {
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    /**
     * Adds to the ids already held and never removes them; only a null argument clears the set.
     */
    public void setUids(ArrayList<Long> uids) {
        if (uids == null) {
            mUids.clear();
        } else {
            for (long uid : uids) {
                mUids.add(uid);
            }
        }
    }

    //返回首字母不小于section的第一个位置
    public int getPositionForSection(char section) {
        // Fallback when no entry reaches the section: the last index, or -1 for an empty list.
        int pos = mUIUInfos.size() - 1;
        // The first index letter always jumps to the top.
        if (section == SideIndexBar.mLetters[0].charAt(0)) {
            return 0;
        }
        // Assumes the list is sorted by this same key. Example: for first letters A, B, D and
        // section 'C', it returns 2.
        for (int i = 0; i < mUIUInfos.size(); i++) {
            UIInfo value = mUIUInfos.get(i);
            String c = null;
            // The key is the uppercased passport, or the first pinyin of the name when there is no
            // passport.
            if (!TextUtils.isEmpty(value.passport)) {
                c = value.passport.toUpperCase();
            } else {
                c = PinyinUtils.hanzi2Pinyin(value.name)[0];
                c = c.toUpperCase();
            }
            char firstChar = c.charAt(0);
            if (firstChar >= section) {
                return i;
            }
        }
        return pos;
    }

    public void setChooseRosters(HashSet<Long> chooseRosters) {
        mChooseRosters = chooseRosters;
    }

    @Override
    public boolean isEnabled(int position) {
        UIInfo info = mUIUInfos.get(position);
        // Rows whose id is in mUids cannot be clicked.
        if (info != null && mUids.contains(info.infoId)) {//mUids中的联系人不可选
            return false;
        }
        return super.isEnabled(position);
    }
}
