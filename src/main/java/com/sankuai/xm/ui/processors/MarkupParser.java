/*
 * Lazily created singleton that runs text through a fixed chain of processors: links first, then
 * smileys. Each processor's output is the next one's input. The link setters reach the
 * LinkProcessor by its list position, so they depend on that order.
 */
package com.sankuai.xm.ui.processors;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MarkupParser {
    private List<Processor> processors = new ArrayList<>();
    /**
     * Built on the first getInstance call. Every later call gets this same object.
     */
    private static MarkupParser markupParser = null;

    private MarkupParser(Context context) {
        processors.add(new LinkProcessor());
        processors.add(new SmileyProcessor(context));
    }

    /**
     * The context only matters on the first call. After that the argument is ignored and the
     * existing instance is returned.
     */
    public static MarkupParser getInstance(Context context) {
        if (null == markupParser) {
            markupParser = new MarkupParser(context);
        }
        return markupParser;
    }

    /**
     * 设置连接文本的颜色
     *
     * @param linkColor 需要设置的颜色
     */
    public void setLinkColor(int linkColor) {
        // The cast relies on LinkProcessor being added first in the constructor. Reordering the
        // list would make this cast fail.
        LinkProcessor linkProcessor = (LinkProcessor) processors.get(0);
        linkProcessor.setLinkColor(linkColor);
    }

    /**
     * 设置连接文本是否显示下划线
     *
     * @param hasUnderLine 是否显示下划线
     */
    public void setHasUnderLine(boolean hasUnderLine) {
        LinkProcessor linkProcessor = (LinkProcessor) processors.get(0);
        linkProcessor.setHasUnderLine(hasUnderLine);
    }

    public CharSequence parse(CharSequence text) {
        // A null input returns an empty string, so callers never get null back.
        if (text == null) {
            text = "";
        } else {
            for (Processor processor : processors) {
                // Smiley spans are added to the text that the link processor already returned.
                text = processor.process(text);
            }
        }
        return text;
    }
}
