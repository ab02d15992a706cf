package com.sankuai.xm.ui.chatlistfragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.ChatListAdapter;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.util.PhoneHelper;
import com.sankuai.xm.ui.view.RoundCornerTransform;
import com.squareup.picasso.Picasso;

public class BaseChatListItemFragment extends BaseFragment implements View.OnClickListener {

    public static final int DEFAULT_BUDDY_PORTRAIT = R.drawable.portrait_default;//默认头像
    public static final int DEFAULT_GROUP_PORTRAIT = R.drawable.default_group_portrait;//默认群头像
    protected LayoutInflater mInflater;
    public MarkupParser markupParser;
    /**
     * This is an instance field reused across items. It keeps the last value set when chatListType
     * is neither 1 nor 2, so a type 3 item shown after a group item gets the group default.
     */
    public int defaukt_portrait = DEFAULT_BUDDY_PORTRAIT;
    public static int TYPE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInflater = LayoutInflater.from(getActivity());
        markupParser = MarkupParser.getInstance(getActivity());

    }

    @Override
    public void onClick(View v) {

    }




    protected void dealVCard(ChatListAdapter.ViewHolder viewHolder, UIChatlistInfo chatlistInfo) {
        //根据类型来取默认头像
        if (chatlistInfo.chatFormat == 1) {
            defaukt_portrait = DEFAULT_BUDDY_PORTRAIT;
        } else if (chatlistInfo.chatFormat == 2) {
            defaukt_portrait = DEFAULT_GROUP_PORTRAIT;
        }

        // Cleared first so a reused holder shows no prefix left over from a previous item.
        viewHolder.tvMsg.setText("");

        UIInfo uiInfo = MessageTransferManager.getInstance().getUIInfo(chatlistInfo.chatId, (short) chatlistInfo.chatFormat);

        // The "nick:" prefix is added only for messages from others, in groups (type 2) or in
        // public accounts (type 3) whose pub_category is 3.
        if (chatlistInfo.sender != MessageTransferManager.getInstance().getMyUId()) {
            if (chatlistInfo.chatFormat == 2) { // 群
                viewHolder.tvMsg.setText(chatlistInfo.fromNick + ":");
            }else if (chatlistInfo.chatFormat == 3){ //公共号
                if (chatlistInfo.pub_category == 3) {
                    viewHolder.tvMsg.setText(chatlistInfo.fromNick + ":");
                }
            }
        }


        if (MessageTransferManager.getInstance().getRoundImage()){
            viewHolder.imgPortrait.setRectAdius(90);
        }else {
            viewHolder.imgPortrait.setRectAdius(20f);
        }

        if (uiInfo != null) {
            if (!TextUtils.isEmpty(uiInfo.avatarUrl)) {
                // The default portrait is used both while loading and when the load fails.
                Picasso.with(getActivity()).load(uiInfo.avatarUrl).transform(new RoundCornerTransform()).placeholder(defaukt_portrait).error(defaukt_portrait).into(viewHolder.imgPortrait);
            }
            viewHolder.tvNick.setText(uiInfo.name);
        } else {
            // Without UI info, the numeric chat id stands in for the nickname and the default
            // portrait is shown.
            viewHolder.tvNick.setText("" + chatlistInfo.chatId);
            viewHolder.imgPortrait.setImageResource(defaukt_portrait);
        }

        // 设置未读消息个数
        if (chatlistInfo.unread > 0) {
            viewHolder.tvUnreadNum.setVisibility(View.VISIBLE);
            // Counts above 99 are capped, so 150 shows "99+" while 42 shows "42".
            String unreadText = chatlistInfo.unread > 99 ? "99+" : "" + chatlistInfo.unread;
            viewHolder.tvUnreadNum.setText(unreadText);
        } else {
            viewHolder.tvUnreadNum.setVisibility(View.GONE);
        }

        //时间
        String data = PhoneHelper.getDateFormatForChatList(chatlistInfo.stamp);
        viewHolder.tvTime.setText(data);
    }
}
