package com.sankuai.xm.imui;

import com.sankuai.xm.im.IMFileInfo;
import com.sankuai.xm.im.IMImageInfo;
import com.sankuai.xm.im.IMLinkInfo;
import com.sankuai.xm.im.IMSDK;
import com.sankuai.xm.im.IMTextInfo;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.ImCallback;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imui.controller.vcard.LegacyVCard;
import com.sankuai.xm.uinfo.UInfoSDK;

/**
 * The UI side's requests to the IM SDK: the card of a user, from the user data the SDK holds.
 */
public class IMUIClient {

    private static final IMUIClient INSTANCE = new IMUIClient();

    public static IMUIClient getInstance() {
        return INSTANCE;
    }

    /** The signed-in account's uid, 0 before sign-in. */
    public long getCurrentUid() {
        return com.sankuai.xm.im.IMClient.getInstance().getUid();
    }

    /**
     * Sends the message to its chat (chatId: the user, or the group for category 2) over the long
     * connection; 0 when it went out (its uuid then names it), else the SDK's error, -1 when the
     * SDK is not set up. resend: the message went out before and failed.
     */
    public int sendMessage(IMMessage message, boolean resend) {
        IMSDK imSDK = IMUIManager.getInstance().getIMSDK();
        if (imSDK == null || message == null) {
            return -1;
        }
        boolean group = message.getCategory() == 2;
        if (resend) {
            return imSDK.resendMessage(message.getMsgUuid(), group);
        }
        com.sankuai.xm.im.IMMessage msg = com.sankuai.xm.im.IMMessage.createIMMessage(message.getMsgType());
        msg.isGroup = group;
        msg.chatId = message.getChatId();
        msg.peerAppid = message.getPeerAppId();
        msg.extension = message.getExtension();
        if (message instanceof TextMessage) {
            IMTextInfo body = new IMTextInfo();
            body.text = ((TextMessage) message).getText();
            msg.body = body;
        } else if (message instanceof LinkMessage) {
            LinkMessage link = (LinkMessage) message;
            IMLinkInfo body = new IMLinkInfo();
            body.title = link.getTitle();
            body.image = link.getImage();
            body.content = link.getContent();
            body.link = link.getLink();
            msg.body = body;
        } else if (message instanceof ImageMessage) {
            IMImageInfo body = new IMImageInfo();
            body.localPath = ((ImageMessage) message).getLocalPath();
            body.type = ((ImageMessage) message).getFormat();
            msg.body = body;
        } else if (message instanceof FileMessage) {
            FileMessage file = (FileMessage) message;
            IMFileInfo body = new IMFileInfo();
            body.name = file.getName();
            body.path = file.getPath();
            body.size = file.getSize();
            body.format = file.getFormat();
            msg.body = body;
        }
        int res = imSDK.sendMessage(msg);
        message.setFromUid(getCurrentUid());
        return res;
    }

    public void queryVCardInfo(LegacyVCard vcard, ImCallback callback) {
        UInfoSDK uInfoSDK = IMUIManager.getInstance().getUInfoSDK();
        if (uInfoSDK == null) {
            callback.onFailure(-1, "IM SDK not initialized");
            return;
        }
        UInfoSDK.UInfoItem item;
        try {
            item = uInfoSDK.getUInfo(vcard.getUid());
        } catch (RuntimeException e) {
            item = null;
        }
        if (item == null) {
            callback.onFailure(-2, "no card for " + vcard.getUid());
            return;
        }
        VCardInfo info = new VCardInfo();
        info.bizId = item.uid;
        info.type = item.user_type;
        info.name = item.nick;
        info.nickname = item.nick;
        info.statusCode = item.status;
        info.extra = item.json_ext;
        callback.onSuccess(info);
    }
}
