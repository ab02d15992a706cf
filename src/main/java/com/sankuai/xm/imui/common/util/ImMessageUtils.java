/*
 * Helpers that adapt IM message beans for the chat UI. They wrap a message in a MessageItem and
 * build a text message from an at-me record. They also turn a message into a short digest string
 * and classify messages by type code, extension JSON or sender. Digest text comes from the message
 * itself for text, label, summary and notice types, and from string resources for the rest, which
 * is why a Context is needed.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.xm.im.message.bean.ExtensionMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.LabelMessage;
import com.sankuai.xm.im.message.bean.MultiTextMessage;
import com.sankuai.xm.im.message.bean.SummaryMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;
import com.sankuai.xm.imui.session.entity.MessageItem;

import org.json.JSONObject;

public class ImMessageUtils {
    static {
        b.a("4de4a1733cc60c63e538668ad5afe965");
    }

    /**
     * Copies the sender name and status into the item so views can read them without unwrapping
     * the message. message must be non-null because getFromName is called on it.
     */
    public static MessageItem toChatMessage(IMMessage message) {
        MessageItem chatMessage = new MessageItem<>();
        chatMessage.setMessage(message);
        chatMessage.setName(message.getFromName());
        chatMessage.setFlag(message.getMsgStatus());
        return chatMessage;
    }

    /**
     * Only identity, chat, sender and timestamp fields are copied from the at-me record, so the
     * resulting TextMessage has no text set. It then goes through toChatMessage like any other
     * message.
     */
    public static MessageItem fromAtMeInfo(AtMeInfo atMeInfo) {
        TextMessage message = new TextMessage();
        message.setMsgUuid(atMeInfo.getUuid());
        message.setMsgId(atMeInfo.getMsgId());
        message.setChatId(atMeInfo.getGid());
        message.setFromUid(atMeInfo.getFromUid());
        message.setFromName(atMeInfo.getFromName());
        message.setSts(atMeInfo.getTimeStamp());
        return toChatMessage(message);
    }

    /**
     * What the chat list shows of a chat on the channel: its last message's digest (null without one).
     */
    public static String getDraft(IMMessage message, short channel) {
        // Delegates to getMessageDigest using the IMUIManager singleton's context. That call
        // returns null when the message or the context is null.
        return getMessageDigest(message, IMUIManager.getInstance().getContext());
    }

    /**
     * 获取消息实体的摘要信息
     */
    public static String getMessageDigest(IMMessage message, Context context) {
        if (message == null || context == null) {
            return null;
        }
        // Types 1, 11, 12 and 14 are cast to TextMessage, LabelMessage, SummaryMessage and
        // MultiTextMessage, so the message's class must match its type code. Types 6 and 7 share
        // the link label. Codes without a case, such as 15 or 16, get the unsupported-message
        // string.
        switch (message.getMsgType()) {
            case 1:
                return ((TextMessage) message).getText();
            case 2:
                return context.getResources().getString(R.string.xm_sdk_msg_voice);
            case 3:
                return context.getResources().getString(R.string.xm_sdk_msg_video);
            case 4:
                return context.getResources().getString(R.string.xm_sdk_msg_img);
            case 5:
                return context.getResources().getString(R.string.xm_sdk_msg_calendar);
            case 6:
            case 7:
                return context.getResources().getString(R.string.xm_sdk_msg_link);
            case 8:
                return context.getResources().getString(R.string.xm_sdk_msg_file);
            case 9:
                return context.getResources().getString(R.string.xm_sdk_msg_location);
            case 10:
                return context.getResources().getString(R.string.xm_sdk_msg_vcard);
            case 11:
                // For example, a label "Recalled" yields "[Recalled]".
                return "[" + ((LabelMessage) message).getLabel() + "]";
            case 12:
                return ((SummaryMessage) message).getSummary();
            case 13:
                return context.getResources().getString(R.string.xm_sdk_msg_template);
            case 14:
                // The notice prefix is joined directly to the first text; no separator is added
                // here.
                return context.getString(R.string.xm_sdk_msg_notice) + ((MultiTextMessage) message).getFirst();
            case 17:
                return context.getResources().getString(R.string.xm_sdk_msg_general);
            default:
                return context.getResources().getString(R.string.xm_sdk_msg_no_support_old);
        }
    }


    /**
     * 是否为语音或者TemplateMessage消息
     */
    public static boolean isVoiceOrTemplateMessage(IMMessage messageItem) {
        if (messageItem == null) {
            return false;
        }

        int msgType = messageItem.getMsgType();
        // Types 2 and 13 are the same codes that receive the voice and template labels in
        // getMessageDigest.
        if (msgType == 2 || msgType == 13) {
            return true;
        }

        return false;
    }

    /**
     * Whether the message extension describes a text style or carries a long text.
     */
    public static boolean isTextMessage(ExtensionMessage mm) {
        try {
            // A null mm, or an extension that does not parse as a JSON object, throws here, and
            // the catch below returns false.
            JSONObject j = new JSONObject(mm.getExtension());

            // optString yields "" for a missing style. So only an explicit "text" style, or a
            // longText key with any value, counts.
            if (TextUtils.equals(j.optString("style"), "text") || j.has("longText")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSelfMessage(MessageItem mi) {
        // A null item or a null message counts as not self. Otherwise the sender uid is compared
        // with IMUIClient's current uid.
        return mi != null && mi.getMessage() != null &&
                mi.getMessage().getFromUid() == IMUIClient.getInstance().getCurrentUid();
    }
}
