/*
 * Feeds a ListView with two kinds of rows: a fixed block of navigation rows built from two
 * resource arrays (titles and resource ids), followed by roster entries held as UIInfo objects.
 * Row views are not built here; getView hands each position to one of two headless fragments found
 * by tag in the FragmentManager, and the constructor adds these fragments through initFragments
 * before any row is drawn. Positions below getAboveItemCount() index the navigation arrays, and
 * later positions are shifted down by that count into the roster list. getPositionForSection maps
 * a side-index letter to a list position using each entry's passport initial or the pinyin initial
 * of its name.
 */
package com.sankuai.xm.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.rosterlist.NavigationItemFragment;
import com.sankuai.xm.ui.rosterlist.RosterItemFragment;
import com.sankuai.xm.ui.util.PinyinUtils;
import com.sankuai.xm.ui.view.indexlistview.SideIndexBar;

import java.util.ArrayList;

public class RosterListAdapter extends BaseAdapter {
    //List item type definition
    static public final int ITEM_TYPE_ROSTER = 1;
    static public final int ITEM_TYPE_NAVIGATION = 2;

    private FragmentManager fm = null;
    /**
     * Roster entries shown after the navigation rows; setRosterList replaces the contents in
     * place.
     */
    ArrayList<UIInfo> mUIUInfos = new ArrayList<UIInfo>();

    public String[] titles;
    public int[] resIds;

    static public final String TAG = "RosterListAdapter";

    public RosterListAdapter(Context context, FragmentManager fm) {
        this.fm = fm;
        // The fragments must exist before getView runs, since every row view comes from them;
        // initFragments executes pending transactions so they can be found by tag right away.
        initFragments();

        titles = context.getResources().getStringArray(R.array.rosterlist_above_items_title);
        TypedArray ar = context.getResources().obtainTypedArray(R.array.rosterlist_above_items_res);
        int len = ar.length();
        resIds = new int[len];

        for (int i = 0; i < len; i++) {
            // getResourceId returns the default 0 for any entry that holds no resource reference.
            resIds[i] = ar.getResourceId(i, 0);
        }
        // The TypedArray has to be recycled once the ids are read out.
        ar.recycle();
        if (titles == null || resIds == null) {
            titles = new String[]{};
            resIds = new int[]{};
        }
    }

    public int getAboveItemCount() {
        // Uses the shorter array, so every navigation row has both a title and an id; for example,
        // 3 titles and 2 ids give 2 navigation rows.
        return titles.length > resIds.length ? resIds.length : titles.length;
    }

    @Override
    public int getCount() {
        return getAboveItemCount() + mUIUInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // With 2 navigation rows, position 1 returns the second title string and position 5
        // returns roster entry 3.
        return position < getAboveItemCount() ? titles[position] : mUIUInfos.get(position - getAboveItemCount());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retV = null;
        if (position < getAboveItemCount()) {
            // Navigation rows pass the id and title at the same index, and convertView is handed
            // on to the fragment; if the fragment is not found, the row view stays null.
            Fragment fragment = fm.findFragmentByTag("NavigationItemFragment");
            if (fragment != null) {
                retV = ((NavigationItemFragment) fragment).getContentView(convertView, position, resIds[position], titles[position], RosterListAdapter.this);
            }
        } else {
            // Roster rows subtract the navigation count to index mUIUInfos; a null entry gets no
            // view.
            UIInfo uiInfo = mUIUInfos.get(position - getAboveItemCount());
            Fragment fragment = fm.findFragmentByTag("RosterItemFragment");
            if (fragment != null && uiInfo != null) {
                retV = ((RosterItemFragment) fragment).getContentView(convertView, uiInfo, position, RosterListAdapter.this);
            }

        }
        return retV;
    }

    /**
     * Copies the entries into the adapter's own list rather than keeping the caller's list, and a
     * null list just clears it; notifyDataSetChanged is not called here.
     */
    public void setRosterList(ArrayList<UIInfo> list) {
        if (null != mUIUInfos) {
            mUIUInfos.clear();
        } else {
            mUIUInfos = new ArrayList<UIInfo>();
        }
        if (null != list) {
            mUIUInfos.addAll(list);
        }
    }

    /**
     * A fragment is added only when none with its tag exists, so building several adapters on the
     * same FragmentManager does not duplicate them; commit and executePendingTransactions run only
     * when something was added.
     */
    public void initFragments() {

        FragmentTransaction ft = fm.beginTransaction();

        if (fm.findFragmentByTag("RosterItemFragment") == null) {
            RosterItemFragment rosterItemFragment = new RosterItemFragment();
            ft.add(rosterItemFragment, "RosterItemFragment");
        }

        if (fm.findFragmentByTag("NavigationItemFragment") == null) {
            NavigationItemFragment navigationItemFragment = new NavigationItemFragment();
            ft.add(navigationItemFragment, "NavigationItemFragment");
        }

        if (!ft.isEmpty()) {
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    /**
     * Returns the first roster entry whose initial is at or after the letter in char order, offset
     * by the navigation rows, and maps the first index-bar letter to 0. For example, with 2
     * navigation rows and initials A, C, D, letter B stops at C (index 1) and returns 3.
     */
    public int getPositionForSection(char letter) {
        if (letter == SideIndexBar.mLetters[0].charAt(0)) {
            return 0;
        }
        for (int i = 0; i < mUIUInfos.size(); i++) {
            String contactAlpha = null;
            UIInfo uiInfo = mUIUInfos.get(i);
            // Takes the uppercased first char of passport, or failing that the first char of the
            // name's first pinyin syllable.
            if (!TextUtils.isEmpty(uiInfo.passport)) {
                contactAlpha = uiInfo.passport.toUpperCase().charAt(0) + "";
            } else {
                contactAlpha = PinyinUtils.hanzi2Pinyin(uiInfo.name)[0].toUpperCase().charAt(0) + "";
            }
            if (contactAlpha.charAt(0) >= letter) {
                return i + getAboveItemCount();
            }
        }

        // If no initial reaches the letter, the last roster row is returned; with an empty roster
        // this is getAboveItemCount() - 1.
        return mUIUInfos.size() - 1 + getAboveItemCount();
    }

}
