/*
 * Shows group entries by handing each row to one headless GroupItemFragment, which is registered
 * in the FragmentManager under TAG and builds the row view. The constructor copies the given list
 * into the adapter's own list and then runs initFragments. initFragments adds the fragment only
 * when the tag is free and applies the transaction at once, so getView can find it. getView
 * returns null when the fragment or the entry at the position is null.
 */
package com.sankuai.xm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.grouplistfragment.GroupItemFragment;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {
    public static final String TAG = "GroupListAdapter";
    /**
     * Owned by the adapter; setGroupList refills it from the caller's list instead of keeping that
     * list.
     */
    ArrayList<UIInfo> mUIGInfos = new ArrayList<>();
    private FragmentManager fm;

    public GroupListAdapter(ArrayList<UIInfo> uiGInfos, FragmentManager fm) {
        super();
        setGroupList(uiGInfos);
        this.fm = fm;
        initFragments();
    }

    @Override
    public int getCount() {
        return mUIGInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mUIGInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Looked up on every call, so the adapter uses whichever fragment currently holds the tag.
        Fragment fragment = fm.findFragmentByTag(TAG);
        UIInfo info = mUIGInfos.get(position);
        if (fragment != null && info != null) {
            return ((GroupItemFragment) fragment).getContentView(convertView, info);
        }
        return null;
    }

    /**
     * Replaces all entries with a copy of the given list. It does not notify the list view itself.
     */
    public void setGroupList(ArrayList<UIInfo> listInfos) {
        if (mUIGInfos != null) {
            mUIGInfos.clear();
            mUIGInfos.addAll(listInfos);
        }
    }

    public void initFragments() {
        FragmentTransaction ft = fm.beginTransaction();

        if (fm.findFragmentByTag(TAG) == null) {
            Fragment fragment = new GroupItemFragment();
            ft.add(fragment, TAG);
        }


        // executePendingTransactions makes the add visible to findFragmentByTag before the first
        // getView call.
        if (!ft.isEmpty()) {
            ft.commit();
            fm.executePendingTransactions();
        }
    }

}
