package com.sankuai.xm.imui.common.processors;

import com.sankuai.xm.imui.common.entity.ExtraData;

import java.util.List;

/**
 * 表情处理: 表情文字换成图标, 光标不落在表情中间
 */
public interface EmojiProcessor {

    List<ExtraData> getEntities();

    int findPosition(CharSequence text, int caret);

    CharSequence applySpans(CharSequence source);
}
