package com.sankuai.xm.imui.common.processors;

/**
 * 文本处理: 输入文本, 输出加工后的文本
 */
public interface TextProcessor {

    CharSequence process(CharSequence text);

    /** The processor a plain text (a text file the chat shows) goes through: its links made tappable. */
    static TextProcessor getInstance() {
        return new LinkProcessor();
    }
}
