/*
 * Lists recent chats for the user to pick one, marking at most one row as chosen. Each row is
 * built by a headless PickRecentChatItemFragment that initFragments adds under TAG. The chosen row
 * is the one whose chatId equals that of the chat passed to setChooseInfo.
 */
package com.sankuai.xm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.rosterlist.PickRecentChatItemFragment;

import java.util.ArrayList;

public class PickRecentChatAdapter extends BaseAdapter {
    public static final String TAG = "PickRostersAdapter";

    public static class ViewHolder extends RosterViewHolder {
        //联系人显示Item
        public CheckBox radioButton;
    }

    ArrayList<UIChatlistInfo> mUIChatLists = new ArrayList<UIChatlistInfo>();
    /**
     * Compared by chatId rather than by reference; null means no row is marked.
     */
    private UIChatlistInfo chooseInfo;

    private FragmentManager fm;

    /**
     * initFragments runs here so getView can find the row fragment.
     */
    public PickRecentChatAdapter(ArrayList<UIChatlistInfo> uiUInfos, FragmentManager fm) {
        setRecentChatList(uiUInfos);
        this.fm = fm;
        initFragments();
    }

    @Override
    public int getCount() {
        return mUIChatLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mUIChatLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Returns null when the fragment has not been registered or the entry at this position is
        // null.
        Fragment fragment = fm.findFragmentByTag(TAG);
        UIChatlistInfo item = mUIChatLists.get(position);
        if (fragment != null && item != null) {
            // The third argument marks the row as chosen.
            return ((PickRecentChatItemFragment) fragment).getContentView(convertView, item, (chooseInfo != null && chooseInfo.chatId == item.chatId)? true : false);
        }
        return null;
    }

    /**
     * A null list empties the adapter.
     */
    public void setRecentChatList(ArrayList<UIChatlistInfo> uiUInfos) {
        if (uiUInfos == null) {
            uiUInfos = new ArrayList<UIChatlistInfo>();
        }
        mUIChatLists.clear();
        mUIChatLists.addAll(uiUInfos);
    }

    /**
     * Adds the row fragment only when none is registered under TAG, and executes the transaction
     * at once so a lookup right afterwards finds it.
     */
    public void initFragments() {
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.findFragmentByTag(TAG) == null) {
            PickRecentChatItemFragment fragment = new PickRecentChatItemFragment();
            ft.add(fragment, TAG);
        }
        if (!ft.isEmpty()) {
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    public void setChooseInfo(UIChatlistInfo chooseInfo) {
        this.chooseInfo = chooseInfo;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }
}
