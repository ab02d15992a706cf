/*
 * Fills the receive and send hooks that BaseMessageTranslator declares, for image messages. On
 * receive it reads server strings of the form "url;W*H" for the small and large image into the
 * remote URLs and the size. If a size string can't be read, a default size in pixels is used
 * instead. On send it marks the message as MEDIA and sends the local file path with the width and
 * height.
 */
package com.dianping.parrot.kit.mvp.translator;

import android.text.TextUtils;

import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.model.ImageMessage;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.meituan.android.paladin.PaladinResources;

public class ImageMessageTranslator extends BaseMessageTranslator<ImageMessage> {
    static {
        PaladinResources.record("c40f8c7432c90f9a6486283718aac1e6");
    }

    private static final String TAG = ImageMessageTranslator.class.getSimpleName();

    public static ImageMessageTranslator getInstance() {
        return ImageMessageTranslatorHolder.translate;
    }

    private static class ImageMessageTranslatorHolder {
        public static ImageMessageTranslator translate = new ImageMessageTranslator();
    }

    @Override
    public void setContentToReceive(ImageMessage baseMessage, ImMessageData messageData) {
        //获取服务端的图片地址与大小信息
        if (!TextUtils.isEmpty(messageData.smallImage) && messageData.smallImage.contains(";")) {
            parseUrl(baseMessage, messageData.smallImage, true);
        }
        if (!TextUtils.isEmpty(messageData.largeImage) && messageData.largeImage.contains(";")) {
            String url = messageData.largeImage;
            //小图地址为空时由大图解析地址与大小，否则只取大图地址
            if (TextUtils.isEmpty(baseMessage.getRemoteSmallURL())) {
                parseUrl(baseMessage, url, false);
            } else {
                baseMessage.remoteLargeURL(url.split(";")[0]);
            }
        }
    }

    /**
     * 解析图片的地址与大小
     *
     * @param baseMessage
     * @param url
     * @param isSmall
     */
    private void parseUrl(ImageMessage baseMessage, String url, boolean isSmall) {
        try {
            // Example: "a.jpg;300*400" gives the URL "a.jpg", then "300*400" split on a literal
            // '*' (escaped because split takes a regex) gives width 300 and height 400.
            String[] s = url.split(";");
            if (isSmall) {
                baseMessage.remoteSmallURL(s[0]);
            } else {
                baseMessage.remoteLargeURL(s[0]);
            }
            // With no '*' in the second part, the size is left as it was.
            if (s[1].contains("*")) {
                baseMessage.width(Integer.parseInt(s[1].split("\\*")[0]));
                baseMessage.height(Integer.parseInt(s[1].split("\\*")[1]));
            }
        } catch (Exception e) {
            // Reached when the second part is missing, for example "a.jpg;" splits to just
            // ["a.jpg"] because trailing empty strings are dropped, or when a number won't parse.
            // The URL set before the failure stays, and the size becomes 120 by 150 dp converted
            // to pixels.
            int width = BellEmotionKit.dip2px(120);
            int height = BellEmotionKit.dip2px(150);
            baseMessage.width(width);
            baseMessage.height(height);
        }
    }

    @Override
    public void setTypeToReceive(ImageMessage baseMessage, ImMessageData messageData) {
        // Status 1 means this side sent it, so the message is SEND_IMAGE. Any other value means
        // RECEIVE_IMAGE.
        if (messageData.messageStatus == 1) {
            baseMessage.messageType(DefaultMessageType.SEND_IMAGE);
        } else {
            baseMessage.messageType(DefaultMessageType.RECEIVE_IMAGE);
        }
    }

    @Override
    public void setExtraToReceive(ImageMessage baseMessage, ImMessageData messageData) {
        //继承方法
    }

    @Override
    public void setExtraToSend(ImageMessage baseMessage, SenderMessage senderMessage) {
        //继承方法
    }

    @Override
    public ImageMessage getMessageInstance() {
        return ImageMessage.build();
    }

    @Override
    public void setSenderToSend(ImageMessage baseMessage, SenderMessage senderMessage) {
        senderMessage.sender(Sender.MEDIA);
    }

    @Override
    public void setContentToSend(ImageMessage baseMessage, SenderMessage senderMessage) {
        // The local file path is sent, not a remote URL, with the size narrowed to int.
        senderMessage
                .message(baseMessage.getLocalPath())
                .width((int) baseMessage.getWidth())
                .height((int) baseMessage.getHeight());
    }
}
