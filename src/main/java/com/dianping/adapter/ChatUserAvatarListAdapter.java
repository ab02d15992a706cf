/*
 * Holds chat users' avatars for a RecyclerView, newest first, capped at 50 entries, and skips the
 * pusher's own user id and ids already present. addItem inserts at the head with those checks.
 * setItems replaces the whole list as given, without the checks. removeItem drops one entry by id.
 * Each of them notifies the adapter, and onBindViewHolder loads the entry's headpic into the
 * holder's image view.
 */
package com.dianping.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.android_jla_live_dppos.R;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.module.ChatUserInfo;

import java.util.LinkedList;
import java.util.List;

public class ChatUserAvatarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MAX_STORAGE_MEMBER = 50;
    private final LinkedList<ChatUserInfo> mUserAvatarList;
    private String mPusherUserId;

    public ChatUserAvatarListAdapter(String pusherUserId) {
        mPusherUserId = pusherUserId;
        mUserAvatarList = new LinkedList<>();
    }

    public boolean addItem(ChatUserInfo avatar) {
        // Returns false and leaves the list untouched when the avatar belongs to the pusher; a
        // null userid skips this check.
        if(avatar.userid != null && avatar.userid.equals((mPusherUserId))){
            return false;
        }

        // Linear scan over all entries. A stored entry with a null id never matches, so two
        // avatars with null ids can both be added.
        for(ChatUserInfo tmpInfo : mUserAvatarList){
            if(tmpInfo.userid != null && tmpInfo.userid.equals((avatar.userid))){
                return false;
            }
        }

        mUserAvatarList.add(0, avatar);

        // Each call adds at most one item, so removing index 50 trims the list back to 50 by
        // dropping the 51st, oldest entry.
        if(mUserAvatarList.size() > MAX_STORAGE_MEMBER){
            mUserAvatarList.remove(MAX_STORAGE_MEMBER);
        }

        notifyItemInserted(0);
        notifyDataSetChanged();
        return true;
    }

    public void setItems(List<ChatUserInfo> avatarList) {
        mUserAvatarList.clear();

        mUserAvatarList.addAll(avatarList);
        notifyDataSetChanged();
    }

    public void removeItem(String userId) {
        ChatUserInfo removeUser = null;
        for(ChatUserInfo tmpInfo : mUserAvatarList){
            // The scan keeps going to the end, so if several entries share the id, the last one
            // found is the one removed.
            if(tmpInfo.userid != null && tmpInfo.userid.equals((userId))){
                removeUser = tmpInfo;
            }
        }

        if(removeUser != null) {
            mUserAvatarList.remove(removeUser);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_chatroom_user_avatar, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((AvatarViewHolder)viewHolder).ivAvatar.setImage(mUserAvatarList.get(position).headpic);
    }

    @Override
    public int getItemCount() {
        return mUserAvatarList.size();
    }

    /**
     * Looks up the image view once per inflated row so binding does no findViewById.
     */
    private static class AvatarViewHolder extends RecyclerView.ViewHolder {
        private DPNetworkImageView ivAvatar;

        public AvatarViewHolder(View itemView) {
            super(itemView);

            ivAvatar = (DPNetworkImageView) itemView.findViewById(R.id.live_avatar);
        }
    }
}
