/*
 * Runs message text through a fixed two-stage chain: the supplied LinkProcessor first, then a
 * SmileyProcessor around the given SmileyParser. Each stage receives the previous stage's output.
 * The Context argument is not stored.
 */
package com.sankuai.xm.chatkit.msg.processor.text;

import android.content.Context;

import com.sankuai.xm.ui.processors.SmileyParser;

import java.util.ArrayList;
import java.util.List;

public class MarkupParser {

    private List<Processor> processors;

    public MarkupParser(Context context, LinkProcessor linkProcessor, SmileyParser smileyParser) {
        processors = new ArrayList<>();
        processors.add(linkProcessor);
        processors.add(new SmileyProcessor(smileyParser));

    }

    /**
     * 支持自定义样式
     */
    public void setLinkColor(int color) {
        // The cast depends on the constructor putting the LinkProcessor at index 0.
        LinkProcessor processor = (LinkProcessor) processors.get(0);
        processor.setLinkColor(color);
    }

    /**
     * 设置下划线
     */
    public void setHasUnderLine(boolean hasUnderLine) {
        LinkProcessor processor = (LinkProcessor) processors.get(0);
        processor.setHasUnderLine(hasUnderLine);
    }

    public CharSequence parse(CharSequence original) {
        // Only the top-level input is checked for null; stage results are passed on as returned.
        if (original == null) {
            return "";
        }
        CharSequence out = original;

        for (Processor processor : processors) {
            out = processor.process(out);
        }
        return out;
    }
}
