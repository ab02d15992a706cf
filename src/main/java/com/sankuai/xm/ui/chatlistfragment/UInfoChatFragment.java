package com.sankuai.xm.ui.chatlistfragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.ChatListAdapter;
import com.sankuai.xm.ui.adapter.UIEmotionInfo;
import com.sankuai.xm.ui.adapter.UIEventInfo;
import com.sankuai.xm.ui.adapter.UITextInfo;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.util.PhoneHelper;
import com.sankuai.xm.ui.view.RoundCornerTransform;
import com.sankuai.xm.ui.view.RoundImageView;
import com.squareup.picasso.Picasso;

/**
 * Binds UIChatlistInfo entries to chat-list row views. getContentView needs onCreate to have run,
 * because it uses mInflater and markupParser.
 */
public class UInfoChatFragment extends BaseFragment {

    public static int TYPE;
    /**
     * Starts as ic_launcher. dealVCard overwrites it per row and it is never reset.
     */
    public int default_portrait = R.drawable.ic_launcher;
    public static final int DEFAULT_BUDDY_PORTRAIT = R.drawable.default_portrait;
    public static final int DEFAULT_GROUP_PORTRAIT = R.drawable.default_group_portrait;

    protected LayoutInflater mInflater;
    public MarkupParser markupParser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        markupParser = MarkupParser.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Reuses view when its tag is a ChatListAdapter.ViewHolder, otherwise inflates a new row.
     * Every shown field is set again below, because a recycled row still holds the previous chat's
     * state.
     */
    public View getContentView(View view, UIChatlistInfo info) {
        View ret = null;
        ChatListAdapter.ViewHolder imViewHolder = null;
        if (view != null) {
            imViewHolder = (ChatListAdapter.ViewHolder) view.getTag();
        }
        if (imViewHolder == null) {
            // Inflated with a null parent, so layout params from the root of view_chatlist_im_item
            // are not applied.
            view = mInflater.inflate(R.layout.view_chatlist_im_item, null);

            imViewHolder = new ChatListAdapter.ViewHolder();
            imViewHolder.tvMsg = (TextView) view.findViewById(R.id.tv_chat_list_item_msg);
            imViewHolder.tvTime = (TextView) view.findViewById(R.id.tv_chat_list_item_time);
            imViewHolder.tvNick = (TextView) view.findViewById(R.id.tv_chat_list_item_nick);
            imViewHolder.imgMsgType = (ImageView) view.findViewById(R.id.img_chat_list_item_msg_type);
            imViewHolder.imgSendFail = (ImageView) view.findViewById(R.id.img_chat_list_item_msg_send_failed);
            imViewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_chat_list_item_sending);
            imViewHolder.imgPortrait = (RoundImageView) view.findViewById(R.id.img_chat_list_item_portrait);
            imViewHolder.tvUnreadNum = (TextView) view.findViewById(R.id.tv_message_num_notify);
            imViewHolder.topDialog = (ImageView) view.findViewById(R.id.uisdk_chatlist_item_top_dialog);
            imViewHolder.notify = (ImageView) view.findViewById(R.id.uisdk_chatlist_item_notify);
            imViewHolder.unreadIcon = (ImageView) view.findViewById(R.id.iv_chatlist_item_unread_icon);
        }

        // Name and portrait are set first, then the message preview is rebuilt from scratch.
        dealVCard(imViewHolder, info);

        // Cleared so a recycled row does not keep the previous chat's preview.
        imViewHolder.tvMsg.setText("");
        //会话列表中群聊显示发送者昵称
        if (info.sender != MessageTransferManager.getInstance().getMyUId() &&
                (info.chatFormat == 2 || info.chatFormat == 4) && !TextUtils.isEmpty(info.fromNick)) {
            imViewHolder.tvMsg.setText(info.fromNick + ":");
        }

        // Type 1 appends the body to any "nick:" prefix and runs markup over the whole string.
        // Types 12, 13 and 100 replace the text and drop the prefix. The other known types append
        // a label. An unknown type leaves only the prefix.
        switch (info.msgType) {
            case 1:
                // The body must be a UITextInfo for types 1 and 100, a UIEmotionInfo for 11 and a
                // UIEventInfo for 12, or the cast throws.
                UITextInfo imTextInfo = (UITextInfo) info.body;
                String text = imViewHolder.tvMsg.getText().toString() + imTextInfo.text;

                // Link color and underline are set on markupParser before every parse.
                markupParser.setLinkColor(getActivity().getResources().getColor(R.color.text_color_dark_gray));
                markupParser.setHasUnderLine(false);
                imViewHolder.tvMsg.setText(markupParser.parse(text));
                imViewHolder.imgMsgType.setVisibility(View.GONE);
                break;
            case 11:
                UIEmotionInfo emotionInfo = (UIEmotionInfo) info.body;
                imViewHolder.tvMsg.append("[" + emotionInfo.name + "]");
                imViewHolder.imgMsgType.setVisibility(View.GONE);
                break;
            case 4:
                imViewHolder.tvMsg.append(getString(R.string.chat_list_msg_image));
                imViewHolder.imgMsgType.setVisibility(View.VISIBLE);
                imViewHolder.imgMsgType.setImageResource(R.drawable.calllist_item_picture);
                break;
            case 2:
                imViewHolder.tvMsg.append(getString(R.string.chat_list_msg_audio));
                imViewHolder.imgMsgType.setImageResource(R.drawable.calllist_item_voice);
                imViewHolder.imgMsgType.setVisibility(View.VISIBLE);
                break;
            case 3:
                imViewHolder.tvMsg.append(getString(R.string.chat_list_msg_video));
                imViewHolder.imgMsgType.setVisibility(View.GONE);
                break;
            case 5:
                imViewHolder.tvMsg.append(getString(R.string.chat_list_msg_calendar));
                imViewHolder.imgMsgType.setVisibility(View.GONE);
                break;
            case 10:
                imViewHolder.tvMsg.append(getString(R.string.chat_list_msg_vcard));
                imViewHolder.imgMsgType.setImageResource(R.drawable.calllist_item_vcard);
                imViewHolder.imgMsgType.setVisibility(View.VISIBLE);
                break;
            case 6:
                imViewHolder.tvMsg.append(getString(R.string.chat_list_msg_link));
                imViewHolder.imgMsgType.setVisibility(View.GONE);
                break;
            case 7:
                imViewHolder.tvMsg.append(getString(R.string.chat_list_msg_multi_link));
                imViewHolder.imgMsgType.setVisibility(View.GONE);
                break;
            case 8:
                imViewHolder.tvMsg.append(getString(R.string.chat_list_msg_file));
                imViewHolder.imgMsgType.setVisibility(View.GONE);
                break;
            case 12:
                UIEventInfo eventInfo = (UIEventInfo) info.body;
                markupParser.setLinkColor(getActivity().getResources().getColor(R.color.text_color_dark_gray));
                markupParser.setHasUnderLine(false);
                imViewHolder.tvMsg.setText(markupParser.parse(eventInfo.text));
                imViewHolder.imgMsgType.setVisibility(View.GONE);
                break;
            case 9:
                imViewHolder.tvMsg.append(getString(R.string.chat_list_msg_gps));
                imViewHolder.imgMsgType.setVisibility(View.GONE);
                break;
            case 13:
                imViewHolder.tvMsg.setText(getString(R.string.chat_list_msg_custom));
                imViewHolder.imgMsgType.setVisibility(View.GONE);
                break;
            case 100:
                UITextInfo imInfo = (UITextInfo) info.body;
                imViewHolder.tvMsg.setText(imInfo.text);
                imViewHolder.imgMsgType.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // status 4 and 900..1000 mean the send failed, 3 means sending
        if (info.msgStatus == 4 || (info.msgStatus >= 900 && info.msgStatus <= 1000)) {
            imViewHolder.imgSendFail.setVisibility(View.VISIBLE);
            imViewHolder.progressBar.setVisibility(View.GONE);
        } else if (info.msgStatus == 3) {
            imViewHolder.imgSendFail.setVisibility(View.GONE);
            imViewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            imViewHolder.imgSendFail.setVisibility(View.GONE);
            imViewHolder.progressBar.setVisibility(View.GONE);
        }
        if (info.topDialog) {
            imViewHolder.topDialog.setVisibility(View.VISIBLE);
        } else {
            imViewHolder.topDialog.setVisibility(View.GONE);
        }

        // When notify is true, a count badge shows and is capped above 99, so 150 shows "99+" and
        // 42 shows "42". When notify is false, the notify icon shows with only a plain unread dot.
        if (info.notify) {
            imViewHolder.notify.setVisibility(View.GONE);
            if (info.unread > 0) {
                imViewHolder.tvUnreadNum.setVisibility(View.VISIBLE);
                String unread;
                if (info.unread > 99) {
                    unread = "99+";
                } else {
                    unread = String.valueOf(info.unread);
                }
                imViewHolder.tvUnreadNum.setText(unread);
            } else {
                imViewHolder.tvUnreadNum.setVisibility(View.GONE);
            }
            imViewHolder.unreadIcon.setVisibility(View.GONE);
        } else {
            imViewHolder.notify.setVisibility(View.VISIBLE);
            if (info.unread > 0) {
                imViewHolder.unreadIcon.setVisibility(View.VISIBLE);
            } else {
                imViewHolder.unreadIcon.setVisibility(View.GONE);
            }
            imViewHolder.tvUnreadNum.setVisibility(View.GONE);
        }

        String data = PhoneHelper.getDateFormatForChatList(info.stamp);
        imViewHolder.tvTime.setText(data);
        // onItemClick, onItemLongClick and onQueryUIInfoRes read the chat back from this tag.
        imViewHolder.tvNick.setTag(info);

        // Stored so the next call with this view reuses the holder instead of inflating.
        view.setTag(imViewHolder);
        ret = view;

        return ret;
    }

    /**
     * Fills the nick and portrait from the manager's UIInfo. When that is null the nick stays
     * empty and the portrait keeps whatever it showed before, which on a recycled row is the
     * previous chat's image.
     */
    protected void dealVCard(ChatListAdapter.ViewHolder imViewHolder, UIChatlistInfo info) {
        // For types other than 1 and 2, default_portrait keeps the value left by the last row
        // bound.
        if (info.chatFormat == 1) {
            default_portrait = DEFAULT_BUDDY_PORTRAIT;
        } else if (info.chatFormat == 2) {
            default_portrait = DEFAULT_GROUP_PORTRAIT;
        }

        imViewHolder.tvNick.setText("");
        UIInfo uiInfo = MessageTransferManager.getInstance().getUIInfo(info.chatId, (short) info.chatFormat);

        // Same radii as onQueryUIInfoRes.
        if (MessageTransferManager.getInstance().getRoundImage()) {
            imViewHolder.imgPortrait.setRectRadius(90);
        } else {
            imViewHolder.imgPortrait.setRectRadius(20);
        }

        if (uiInfo != null) {
            if (!TextUtils.isEmpty(uiInfo.avatarUrl)) {
                // A failed load falls back to the default_portrait chosen above.
                Picasso.with(getActivity()).load(uiInfo.avatarUrl).
                        transform(new RoundCornerTransform()).
                        error(default_portrait).
                        into(imViewHolder.imgPortrait);
            } else {
                imViewHolder.imgPortrait.setImageResource(default_portrait);
            }
            imViewHolder.tvNick.setText(uiInfo.name);
            // this info id shows the service uid before the name
            if (uiInfo.infoId == 137438953490L) {
                imViewHolder.tvNick.setText("(" + info.pub_kf_uid + ")" + uiInfo.name);
            }
        }
    }

}
