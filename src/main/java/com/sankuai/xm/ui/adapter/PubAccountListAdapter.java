/*
 * Lists public accounts, one row for each UIInfo, with each row view built by a headless
 * PubAccountsItemFragment. initFragments registers that fragment under TAG when the adapter is
 * created, and getView looks it up for each row.
 */
package com.sankuai.xm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.pubaccountslist.PubAccountsItemFragment;

import java.util.ArrayList;

public class PubAccountListAdapter extends BaseAdapter {
    public static final String TAG = "PubAccountListAdapter";

    ArrayList<UIInfo> mPubInfoItems = new ArrayList<UIInfo>();

    private FragmentManager fm;

    /**
     * initFragments runs here so getView can find the row fragment.
     */
    public PubAccountListAdapter(ArrayList<UIInfo> uiPubInfos, FragmentManager fm) {
        setAccountList(uiPubInfos);
        this.fm = fm;
        initFragments();
    }

    @Override
    public int getCount() {
        return mPubInfoItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mPubInfoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Fragment fragment = fm.findFragmentByTag(TAG);
        UIInfo item = mPubInfoItems.get(position);
        // Returns null when the fragment has not been registered or the entry is null.
        if (fragment != null && item != null) {
            return ((PubAccountsItemFragment) fragment).getContentView(convertView, item);
        }
        return null;
    }

    /**
     * set account list
     * @param uiPubInfos
     */
    public void setAccountList(ArrayList<UIInfo> uiPubInfos) {
        // Replaces the contents in place. A null list makes ArrayList.addAll throw a
        // NullPointerException.
        if (mPubInfoItems != null) {
            mPubInfoItems.clear();
            mPubInfoItems.addAll(uiPubInfos);
        }
    }

    /**
     * Adds the row fragment only when none exists under TAG, and executes the transaction at once
     * so it can be found right away.
     */
    public void initFragments() {
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.findFragmentByTag(TAG) == null) {
            PubAccountsItemFragment fragment = new PubAccountsItemFragment();
            ft.add(fragment, TAG);
        }
        if (!ft.isEmpty()) {
            ft.commit();
            fm.executePendingTransactions();
        }
    }
}
