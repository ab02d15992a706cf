/*
 * Renders multi-link messages (type 7), a card listing several linked articles. Any recycled
 * ChatMultiLinkMsgView is reused and rebound, and both link listeners are set again on each bind.
 * A tap on one article opens it in WebViewActivity. A long press turns that single article into a
 * standalone link message that carries the original message's ids, then opens the shared menu for
 * it. The row sets only its time stamp and tag, without the listener and sender wiring other
 * fragments apply.
 */
package com.sankuai.xm.ui.messagefragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.LinkArticle;
import com.sankuai.xm.chatkit.msg.view.ChatMultiLinkMsgView;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.activity.WebViewActivity;
import com.sankuai.xm.ui.adapter.holder.MessageViewHolder;
import com.sankuai.xm.ui.adapter.holder.MultiLinkViewHolder;
import com.sankuai.xm.ui.util.FileMessageFactory;
import com.sankuai.xm.ui.util.MessageUtils;

public class MultiLinkMessageFragment extends MessageFragment {
    public static int TYPE = 7;

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View getContentView(BaseAdapter adapter, View convertView, final int position, IMMessage message) {
        ChatKitMessage chatMessage = MessageUtils.toChatKitMessage(message, null);
        ChatMultiLinkMsgView view = null;
        // There is no style check: one view class serves every row of this type.
        if (convertView != null && convertView instanceof ChatMultiLinkMsgView) {
            view = (ChatMultiLinkMsgView) convertView;
        } else {
            view = new ChatMultiLinkMsgView(getActivity());
        }
        view.setMessage(chatMessage);

        view.setOnMultiLinkClickListener(new ChatMultiLinkMsgView.LinkClickListener() {
            @Override
            public void onLinkClick(View v, String linkUrl, String title) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("link_url", linkUrl);
                startActivity(intent);
            }
        });
        view.setOnMultiLinkLongClickListener(new ChatMultiLinkMsgView.LinkLongClickListener() {
            @Override
            public void onLinkLongClick(View v, View baseView) {
                MessageViewHolder viewHolder = (MessageViewHolder) v.getTag();
                IMMessage msg = viewHolder.message;
                LinkArticle info = (LinkArticle) baseView.getTag();
                // The article comes from the tapped child's tag. Copying the uuid and msgId lets
                // menu actions act on the original message rather than on the built one.
                IMMessage message = FileMessageFactory.createLinkMessage(info.getLink(), info.getTitle(), info.getImage(), info.getContent());
                message.setMsgUuid(msg.getMsgUuid());
                message.setMsgId(msg.getMsgId());
                msgLongClick(message, TYPE);
            }
        });
        dealTime(view, message, position, adapter);
        // Forces the stamp visible, so dealTime's choice does not stand for this row.
        view.setStampVisibility(View.VISIBLE);

        MultiLinkViewHolder holder = new MultiLinkViewHolder();
        holder.view = view;
        holder.message = message;
        holder.type = TYPE;
        view.setTag(holder);
        return view;
    }
}
