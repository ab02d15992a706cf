/*
 * Shows a card message listing linked articles parsed from a JSON array held in a
 * ChatKitMultiLinkInfo attachment. updateLayout picks the container: for chats other than PubChat
 * it uses the base frame with a side-dependent background, and for PubChat it inflates a separate
 * layout and inserts it as the first child. setMessage then runs initSendFailedViews, which parses
 * the articles with getArticles and inflates one head row followed by item rows, each tagged with
 * its LinkArticle. Taps and long taps on rows reach the two link listeners, and MultiLinkConfig
 * can limit title lines.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.util.ChatLogger;
import com.sankuai.xm.chatkit.util.ImageLoader;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.LinkArticle;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMultiLinkInfo;
import com.sankuai.xm.chatkit.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMultiLinkMsgView extends BaseChatMsgView<ChatMultiLinkMsgView.MultiLinkConfig> {
    
    /**
     * Holds the article rows; each updateLayout call assigns it anew, so rows are refilled only by
     * a later setMessage.
     */
    public LinearLayout articleContainer = null;
    /**
     * Either listener may be null; rows then ignore that kind of tap.
     */
    LinkClickListener linkClickListener;
    LinkLongClickListener linkLongClickListener;
    
    public ChatMultiLinkMsgView(Context context) {
        this(context, null);
    }
    
    public ChatMultiLinkMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ChatMultiLinkMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Uses whatever msgChatType the base class holds at this point.
        updateLayout();
    }
    
    /**
     * Rebuilds the article list from the message attachment. The cast happens outside the try, so
     * a non-ChatKitMultiLinkInfo attachment throws to the caller. Failures inside the loop are logged,
     * and the items added so far stay.
     */
    private void initSendFailedViews() {
        updateTimeView();
        ChatKitMultiLinkInfo content = (ChatKitMultiLinkInfo) message.attachment;
        try {
            // Clears rows from an earlier message so rebinding does not stack them.
            articleContainer.removeAllViews();
            List<LinkArticle> list = getArticles(content.content);
            for (int i = 0; i < list.size(); i++) {
                // -2 means no limit from the config; it matches the MultiLinkConfig defaults and
                // leaves the layout's own line setting.
                int height = -2;
                View view;
                // Index 0 gets the head layout and head line limit; every later article gets the
                // item layout and item limit.
                if (i == 0) {
                    view = View.inflate(context, R.layout.xmui_chatmsg_multi_richcard_head, null);
                    if (getCustomizingConfig() != null) {
                        height = getCustomizingConfig().getHeadMaxLines();
                    }
                } else {
                    view = View.inflate(context, R.layout.xmui_chatmsg_multi_richcard_item, null);
                    if (getCustomizingConfig() != null) {
                        height = getCustomizingConfig().getItemMaxLines();
                    }
                }
                articleContainer.addView(view);
                LinkArticle article = list.get(i);
                
                RoundImageView imageView = (RoundImageView) view.findViewById(R.id.xmui_img_multi_item);
                if (i == 0) {
                    // The head row passes the big default as the second drawable; other rows pass
                    // the small one in both places.
                    ImageLoader.loadImage(context, article.getImage(), R.drawable.xmui_ic_link_default_small,
                            R.drawable.xmui_ic_link_default_big, imageView);
                } else {
                    ImageLoader.loadImage(context, article.getImage(), R.drawable.xmui_ic_link_default_small,
                            R.drawable.xmui_ic_link_default_small, imageView);
                }
                TextView textView = (TextView) view.findViewById(R.id.title);
                // Worked cases: -2 or less skips setMaxLines; -1 becomes Integer.MAX_VALUE, so
                // titles are uncapped; 3 caps titles at three lines.
                if (height > -2) {
                    if (height < 0) {
                        height = Integer.MAX_VALUE;
                    }
                    textView.setMaxLines(height);
                }
                textView.setText(article.getTitle());
                // The tag lets the shared listener code recover the article of the tapped row.
                view.setTag(article);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (linkClickListener != null) {
                            LinkArticle article = (LinkArticle) v.getTag();
                            if (article != null) {
                                // Reports this card view, not the row, together with the article's
                                // link and title.
                                linkClickListener.onLinkClick(ChatMultiLinkMsgView.this, article.getLink(), article.getTitle());
                            }
                        }
                    }
                });
                
                view.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (linkLongClickListener != null) {
                            LinkArticle article = (LinkArticle) v.getTag();
                            if (article != null) {
                                // Reports the card view and the tapped row; returning false leaves
                                // the long click unconsumed.
                                linkLongClickListener.onLinkLongClick(ChatMultiLinkMsgView.this, v);
                            }
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            ChatLogger.error("ChatMultiLinkMsgView.dealView,parse view,ex=" + e.toString());
        }
    }
    
    private void updateLayout() {
        if (msgChatType != ChatKitMessage.ChatType.PubChat) {
            super.inflateFrame();
            articleContainer = (LinearLayout) contentView.findViewById(R.id.xmui_ll_multi_richcard);
            // 根据左右消息使用不同的背景图
            if (style != 0) {
                contentView.setBackgroundResource(R.drawable.xmui_selector_chat_file_msg_bg_right);
            } else {
                contentView.setBackgroundResource(R.drawable.xmui_selector_chat_file_msg_bg_left);
            }
        } else {
            // PubChat bypasses inflateFrame: the pub layout is added at index 0 with full width
            // and wrapped height, and its container gets the pub background.
            RelativeLayout pubLinkLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.xmui_chatmsg_multi_link_pub, null);
            articleContainer = (LinearLayout) pubLinkLayout.findViewById(R.id.xmui_ll_multi_richcard);
            articleContainer.setBackgroundResource(R.drawable.xmui_selector_chat_link_bg_pub);
            addView(pubLinkLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
    
    /**
     * Each array element is re-parsed as a JSONObject, and absent keys leave that field unset. On
     * any parse error the failure is logged and the articles read so far are returned, so bad
     * input gives an empty or shorter list, never null; for example an array holding one object
     * with only a title and one with only a link yields two partial articles.
     */
    public List<LinkArticle> getArticles(String str) {
        List<LinkArticle> list = new ArrayList<LinkArticle>();
        try {
            JSONArray arry = new JSONArray(str);
            for (int i = 0; i < arry.length(); i++) {
                JSONObject object = new JSONObject(arry.get(i).toString());
                LinkArticle article = new LinkArticle();
                if (object.has("title")) {
                    article.setTitle(object.getString("title"));
                }
                
                if (object.has("image")) {
                    article.setImage(object.getString("image"));
                }
                
                if (object.has("content")) {
                    article.setContent(object.getString("content"));
                }
                
                if (object.has("link")) {
                    article.setLink(object.getString("link"));
                }
                
                list.add(article);
            }
        } catch (Exception e) {
            ChatLogger.error("ChatMultiLinkMsgView.getArticles,str= " + str + ",ex=" + e.toString());
        }
        
        return list;
    }
    
    @Override
    public int getContentLayoutResource() {
        // Returns the pub layout id for chats other than PubChat and 0 for PubChat, whose layout
        // updateLayout inflates itself.
        if (msgChatType != ChatKitMessage.ChatType.PubChat) {
            return R.layout.xmui_chatmsg_multi_link_pub;
        } else {
            return 0;
        }
    }
    
    public void setChatType(ChatKitMessage.ChatType chatType) {
        // The new type must be stored before updateLayout, which branches on it.
        this.msgChatType = chatType;
        updateLayout();
    }
    
    public void setMessage(ChatKitMessage message) {
        // A null message is ignored and the current rows stay.
        if (message != null) {
            this.message = message;
            initSendFailedViews();
        }
    }
    
    /**
     * 设置卡片消息的点击事件监听器。
     * 单击卡片消息的任何一个条目都会响应此listener
     */
    public void setOnMultiLinkClickListener(LinkClickListener listener) {
        linkClickListener = listener;
    }
    
    public void setOnMultiLinkLongClickListener(LinkLongClickListener listener) {
        linkLongClickListener = listener;
    }
    
    public interface LinkClickListener {
        void onLinkClick(View itemView, String url, String title);
    }
    
    public interface LinkLongClickListener {
        void onLinkLongClick(View parent, View v);
    }
    
    /**
     * 卡片消息的界面配置，主要是头部条目和普通条目标题的最大行数。
     */
    public static class MultiLinkConfig extends BaseChatMsgView.CustomizingConfig {
        
        /**
         * Both default to -2, which initSendFailedViews treats as no limit.
         */
        private int headMaxLines = -2;
        private int itemMaxLines = -2;
        
        /**
         * 头部条目标题的最大行数
         */
        public int getHeadMaxLines() {
            return headMaxLines;
        }
        
        /**
         * 普通条目标题的最大行数
         */
        public int getItemMaxLines() {
            return itemMaxLines;
        }
    }
}
