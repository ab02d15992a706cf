/*
 * Renders custom chat messages whose text is converted by MarkupParser and then drawn by
 * TextRenderer. Link and button taps inside the message open WebViewActivity with the URL and a
 * title. Views are recycled only when the sender-side style matches, and each bind attaches a
 * fresh view holder. The bind also installs a new link listener that captures the bound message.
 */
package com.sankuai.xm.ui.messagefragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatCustomMsgView;
import com.sankuai.xm.im.DownloadManager;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.ui.listener.ListenerManager;
import com.sankuai.xm.ui.listener.processor.MessageClickProcessor;
import com.sankuai.xm.ui.activity.WebViewActivity;
import com.sankuai.xm.ui.adapter.MessageListAdapter;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.SessionManager;
import com.sankuai.xm.ui.util.MessageUtils;
import com.sankuai.xm.ui.util.TextRenderer;

/**
 * 定制消息的显示，点击链接时在 WebViewActivity 中打开
 *
 */
public class CustomMessageFragment extends MessageFragment {
    public static int TYPE = 13;
    /**
     * Set in onCreate, so getContentView relies on onCreate having run first.
     */
    private MarkupParser markupParser;

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markupParser = MarkupParser.getInstance(getActivity());

    }

    public View getContentView(BaseAdapter adapter, View convertView, int position, final IMMessage message) {
        final ChatKitMessage chatKitMessage = MessageUtils.toChatKitMessage(message, null);

        long fromId = message.getFromUid();
        long myUid = ChatReadService.getInstance().getCurrentUid();
        boolean isMine = fromId == myUid;

        // Style 4 marks messages from the current user and 0 all others. Recycling a convertView
        // requires the same style.
        int style = isMine ? 4 : 0;
        ChatCustomMsgView view;
        if (!(convertView instanceof ChatCustomMsgView) || style != ((ChatCustomMsgView) convertView).style) {
            view = new ChatCustomMsgView(getActivity(), style);
        } else {
            view = (ChatCustomMsgView) convertView;
        }

        view.setMessage(chatKitMessage);
        // A new listener is installed on every bind, so a recycled view always acts on the message
        // bound last and never on an earlier one.
        view.setOnCustomLinkClickListener(new ChatCustomMsgView.CustomLinkClickListener() {

            @Override
            public void onButtonClick(View view, String url) {
                // Empty or null URLs are ignored. Otherwise the URL itself is passed as both the
                // page title and the link.
                if (TextUtils.isEmpty(url)) return;
                Intent intent = new Intent(getActivity(), WebViewActivity.class);

                intent.putExtra("title", url);
                intent.putExtra("link_url", url);
                startActivity(intent);
            }

			@Override
			public void onLinkClickWithTitle(View view, String url, String linkTitle) {
                // 点击他人发来的消息时将其标记为已读
                if(message.getFromUid() != ChatReadService.getInstance().getCurrentUid() && message.getMsgStatus() != 11) {
                    message.setMsgStatus(11);
                    ((ChatCustomMsgView)view).setSendStatus(3);
                    DownloadManager.getInstance().updateMessageStatus(message.getMsgId(), 11, SessionManager.getInstance().getSessionId(), null);
                }


				if (TextUtils.isEmpty(url)) return;
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				// Unlike the other two callbacks, this one uses the link's own title instead of
				// the URL as the page title.
				intent.putExtra("title", linkTitle);
				intent.putExtra("link_url", url);
				startActivity(intent);

			}

			@Override
			public void onLinkClick(View view, String url) {
				if (TextUtils.isEmpty(url)) return;
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("title", url);
				intent.putExtra("link_url", url);
				startActivity(intent);
			}
        });

        // Every message shown here is read as a TextMessage. The raw text is parsed as markup
        // first and then rendered into the view's content text.
        String text = ((TextMessage)message).getText();


        CharSequence markdown = markupParser.parse(text);
        TextRenderer.getInstance().render(markdown.toString(), view.contentText);
        dealMessageBase(view, isMine);
        dealTime(view, message, position, adapter);

        MessageListAdapter.CustomViewHolder viewHolder = new MessageListAdapter.CustomViewHolder();
        viewHolder.view = view;
        viewHolder.message = message;
        viewHolder.type = TYPE;
        view.setTag(viewHolder);
        dealSenderView(view, message);

        return view;

    }

    @Override
    public void onMsgLongClick(View targetView) {
        if (targetView instanceof ChatCustomMsgView) {
            // The view holder set in getContentView is read back to recover the message for the
            // long-press menu.
            IMMessage msg = ((MessageListAdapter.MessageViewHolder) targetView.getTag()).message;
            msgLongClick(msg, TYPE);
        }
    }

    @Override
    public void onMsgClick(View targetView) {
        if (targetView instanceof ChatCustomMsgView) {
            IMMessage message = ((MessageListAdapter.MessageViewHolder) targetView.getTag()).message;
            // Clicks are handed to a processor registered for the message's type. When none is
            // registered, the click does nothing.
            MessageClickProcessor msgClickProcessor = ListenerManager.getInstance().getProcessor(message.getMsgType());
            if (msgClickProcessor != null) {
                msgClickProcessor.onClick(getActivity(), message);
            }
        }
    }

}
