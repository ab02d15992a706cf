/*
 * Builds an outgoing animated sticker message whose body is the given content. It has a new random
 * UUID id and type SEND_STICKER_TEXT. The single instance comes from a holder class on the first
 * getInstance call.
 */
package com.dianping.parrot.kit.mvp.translator;

import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.interfaces.IMessageFactory;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.PaladinResources;

import java.util.UUID;

/**
 * 动画表情
 */
public class StickerTextMessageTranslate implements IMessageFactory {

    static {
        PaladinResources.record("3d012b0b9add2dc823b1e4c8ddc174f5");
    }

    public static StickerTextMessageTranslate getInstance() {

        return MTStickerTextMessageTranslateHolder.inner;
    }

    /**
     * Unlike the image factory, this sets no send status.
     */
    public BaseMessage translate(String content) {
        return BaseMessage.build()
                .messageId(UUID.randomUUID().toString())
                .messageType(DefaultMessageType.SEND_STICKER_TEXT)
                .messageBody(content);
    }

    static class MTStickerTextMessageTranslateHolder {
        public static StickerTextMessageTranslate inner = new StickerTextMessageTranslate();
    }
}
