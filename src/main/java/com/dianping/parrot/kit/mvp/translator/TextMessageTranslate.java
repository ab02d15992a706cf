/*
 * Builds an outgoing plain text message whose body is the given content. It has a new random UUID
 * id and type SEND_TEXT. The single shared instance is made lazily through a holder class.
 */
package com.dianping.parrot.kit.mvp.translator;

import com.dianping.parrot.kit.commons.DefaultMessageType;
import com.dianping.parrot.kit.commons.interfaces.IMessageFactory;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.PaladinResources;

import java.util.UUID;

/**
 * 文字消息转换处理类
 */
public class TextMessageTranslate implements IMessageFactory {
    static {
        PaladinResources.record("2f741eb49601a2ef113e84cdf16f5303");
    }

    public static TextMessageTranslate getInstance() {

        return TextMessageTranslateHolder.inner;
    }

    static class TextMessageTranslateHolder {
        public static TextMessageTranslate inner = new TextMessageTranslate();
    }

    /**
     * A new UUID on each call means identical texts still get separate message ids.
     */
    public BaseMessage translate(String content) {
        return BaseMessage.build()
                .messageId(UUID.randomUUID().toString())
                .messageType(DefaultMessageType.SEND_TEXT)
                .messageBody(content);
    }
}
