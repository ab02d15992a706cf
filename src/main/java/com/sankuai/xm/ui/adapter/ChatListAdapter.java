/*
 * Shows chat list entries by handing each row to one headless UInfoChatFragment, which is
 * registered in the FragmentManager under TAG and builds the row view. The constructor copies the
 * given list into the adapter's own list and then runs initFragments. initFragments adds the
 * fragment only when none is tagged yet and runs the transaction at once, so getView can find the
 * fragment straight away. getView returns null when the fragment or the entry at the position is
 * null.
 */
package com.sankuai.xm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sankuai.xm.ui.chatlistfragment.UInfoChatFragment;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.view.RoundImageView;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {
    public static final String TAG = "ChatListAdapter";
    /**
     * The adapter owns this list, so later changes to the caller's list show only after
     * setChatList is called again.
     */
    ArrayList<UIChatlistInfo> mChatListInfos = new ArrayList<UIChatlistInfo>();
    private FragmentManager fm;

    public ChatListAdapter(ArrayList<UIChatlistInfo> chatlistInfos, FragmentManager fm) {
        super();
        // Safe to run before fm is assigned, because it only touches the internal list.
        setChatList(chatlistInfos);
        this.fm = fm;
        initFragments();
    }

    @Override
    public int getCount() {
        return this.mChatListInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mChatListInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Looked up on every call instead of cached, so the adapter always uses whichever fragment
        // currently holds the tag.
        Fragment fragment = fm.findFragmentByTag(TAG);
        UIChatlistInfo info = mChatListInfos.get(position);
        if (fragment != null && info != null) {
            return ((UInfoChatFragment) fragment).getContentView(convertView, info);
        }
        return null;

    }


    /**
     * Clears and refills the adapter's own list. It does not call notifyDataSetChanged itself.
     */
    public void setChatList(ArrayList<UIChatlistInfo> listInfos) {
        mChatListInfos.clear();
        mChatListInfos.addAll(listInfos);
    }

    /** A row of the recent-chat picker: the chat's name, avatar, pick box and separator. */
    public static class ChatListViewHolder {
        public TextView nickView = null;
        public com.sankuai.xm.chatkit.widget.RoundImageView portraitView = null;
        public android.widget.CheckBox checkBox = null;
        public View separatorView = null;
    }

    public static class ViewHolder {
        public TextView tvNick = null;
        public TextView tvMsg = null;
        public TextView tvTime = null;
        public ImageView imgMsgType = null;
        public ImageView imgSendFail = null;
        public ProgressBar progressBar = null;
        public TextView tvUnreadNum = null;
        public RoundImageView imgPortrait = null;
        public ImageView topDialog = null;
        public ImageView notify = null;
        public ImageView unreadIcon = null;
    }

    /**
     * Adds the fragment only if the tag is free, so rebuilding the adapter on the same
     * FragmentManager reuses the fragment that is already there.
     */
    public void initFragments() {
        FragmentTransaction ft = fm.beginTransaction();

        if (fm.findFragmentByTag(TAG) == null) {
            Fragment fragment = new UInfoChatFragment();
            ft.add(fragment, TAG);
        }


        // Commits only when something was added. executePendingTransactions applies the add right
        // away, so the next findFragmentByTag returns the fragment.
        if (!ft.isEmpty()) {
            ft.commit();
            fm.executePendingTransactions();
        }
    }
}
