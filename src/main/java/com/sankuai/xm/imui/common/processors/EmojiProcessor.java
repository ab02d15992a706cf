package com.sankuai.xm.imui.common.processors;

import com.sankuai.xm.imui.common.entity.ExtraData;

import java.util.List;

/**
 * 表情处理: 表情文字换成图标, 光标不落在表情中间
 */
public interface EmojiProcessor extends TextProcessor {

    List<ExtraData> getEntities();

    int findPosition(CharSequence text, int caret);

    CharSequence applySpans(CharSequence source);

    /** In a processor chain the text gets its emoji pictures. */
    @Override
    default CharSequence process(CharSequence text) {
        return applySpans(text);
    }
}
