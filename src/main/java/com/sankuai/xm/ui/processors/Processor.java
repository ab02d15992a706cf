package com.sankuai.xm.ui.processors;

/**
 * One step in MarkupParser's chain. Its output becomes the next processor's input.
 */
public interface Processor {
    /**
     * 处理文本
     *
     * @param text 需要处理的文本
     * @return 处理后的文本
     */
    CharSequence process(CharSequence text);
}
