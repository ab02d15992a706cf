/*
 * Builds an outgoing image message from a local file path and its pixel size. The message gets a
 * new random UUID id, type SEND_IMAGE and status SEND_GOING. The single shared instance is made
 * lazily by a holder class.
 */
package com.dianping.parrot.kit.mvp.translator;

import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.interfaces.IMessageFactory;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.model.ImageMessage;
import com.meituan.android.paladin.PaladinResources;

import java.util.UUID;

/**
 * 图片消息转换处理类
 */
public class ImageMessageTranslate implements IMessageFactory {
    static {
        PaladinResources.record("78a02e525ab8e1759895217159167a77");
    }

    /**
     * The holder class is loaded, and its instance made, on the first call. JVM class
     * initialization makes sure only one instance is built, even with threads.
     */
    public static ImageMessageTranslate getInstance() {
        return ImageMessageTranslateHolder.inner;
    }

    static class ImageMessageTranslateHolder {
        public static ImageMessageTranslate inner = new ImageMessageTranslate();
    }

    public BaseMessage translate(String content, int width, int height) {
        // Each call makes a fresh UUID, so sending the same file twice gives two separate
        // messages.
        return ImageMessage.build().messageId(UUID.randomUUID().toString())
                .localPath(content).
                width(width)
                .height(height)
                .messageType(DefaultMessageType.SEND_IMAGE)
                .sendStatus(BaseMessage.SendStatus.SEND_GOING);
    }
}
