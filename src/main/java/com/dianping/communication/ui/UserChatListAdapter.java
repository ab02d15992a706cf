package com.dianping.communication.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.models.ShopChatGroupItemDo;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.base.widget.BadgeView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat list with an optional header at position 0. The header uses view type -1 and chat rows use
 * 1, and a header shifts chat indexes by one.
 */
public class UserChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ShopChatGroupItemDo> chatItems = new ArrayList<>();

    private View headerView;

    private Context context;

    static {
        com.meituan.android.paladin.b.a("a78c46590ad4e00809105fe025613523");
    }

    public UserChatListAdapter(Context context, List<ShopChatGroupItemDo> chatItems) {
        this.context = context;
        this.chatItems = chatItems;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null) {
            return -1;
        }
        return 1;
    }

    public void setChatItems(List<ShopChatGroupItemDo> chatItems) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never read null
        // here.
        this.chatItems = chatItems == null ? new ArrayList<>() : chatItems;
        notifyDataSetChanged();
    }

    public List<ShopChatGroupItemDo> getChatItems() {
        return chatItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            return new HeaderViewHolder(headerView);
        } else {
            return new ChatViewHolder(LayoutInflater.from(context).inflate(com.meituan.android.paladin.b.a(R.layout.item_user_chatlist), parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof ChatViewHolder) {
            ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
            // With a header, adapter position 1 maps to chatItems.get(0).
            int position = headerView != null ? i - 1 : i;
            final ShopChatGroupItemDo item = chatItems.get(position);
            Picasso.with(context).load(item.userFace)
                    .error(com.meituan.android.paladin.b.a(R.drawable.bell_picture_not_found))
                    .into(chatViewHolder.avatar);
            chatViewHolder.nickName.setText(item.userName);
            chatViewHolder.updateTime.setText(item.lastMessageTimeStr);
            chatViewHolder.latestMsg.setText(item.lastMessage);
            // Empty parts print as nothing, so a row with only a branch B reads "来自: B".
            chatViewHolder.shopName.setText("来自:" + (TextUtils.isEmpty(item.fromShop) ? "" : item.fromShop)
                    + " " + (TextUtils.isEmpty(item.branchName) ? "" : item.branchName));
            setBadge(chatViewHolder.badge, item.unReadNum);

            // Any non-zero blocked value shows the mask. Both states are set because holders are
            // recycled.
            if (item.blocked == 0) {
                chatViewHolder.avatarMask.setVisibility(View.GONE);
            } else {
                chatViewHolder.avatarMask.setVisibility(View.VISIBLE);
            }

            chatViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are appended as they are, without URL encoding. shopName joins shop
                    // and branch with a space, as in the "来自" line, and chatType is always 0. The
                    // jump scheme is prefixed directly before "chatdetaillist".
                    Uri uri = Uri.parse(BellKit.getInstance().getJumpScheme() + "chatdetaillist?userId="
                            + item.userId + "&shopId=" + item.shopId + "&shopLogo=" + item.shopLogo
                            + "&shopName=" + (TextUtils.isEmpty(item.fromShop) ? "" : item.fromShop)
                            + " " + (TextUtils.isEmpty(item.branchName) ? "" : item.branchName)
                            + "&userName=" + item.userName + "&userLogo=" + item.userFace + "&chatType=" + 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Zero hides the badge. 1 to 99 show the number and 100 or more show "99+", e.g. 7 gives "7"
     * and 150 gives "99+". Negative counts are shown as they are.
     */
    public void setBadge(BadgeView badgeView, int count) {
        if (count == 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            if (count >= 100) {
                badgeView.setText("99+");
            } else {
                badgeView.setText(count + "");
            }
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the header.
        if (headerView != null) {
            return chatItems.size() + 1;
        }
        return chatItems.size();
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        BadgeView badge;
        TextView nickName;
        TextView updateTime;
        TextView latestMsg;
        TextView shopName;
        LinearLayout avatarMask;

        public ChatViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            badge = (BadgeView) itemView.findViewById(R.id.badge);
            nickName = (TextView) itemView.findViewById(R.id.nickName);
            updateTime = (TextView) itemView.findViewById(R.id.update_time);
            latestMsg = (TextView) itemView.findViewById(R.id.latest_msg);
            shopName = (TextView) itemView.findViewById(R.id.shop_name);
            avatarMask = (LinearLayout) itemView.findViewById(R.id.avatarMask);
        }
    }

}
