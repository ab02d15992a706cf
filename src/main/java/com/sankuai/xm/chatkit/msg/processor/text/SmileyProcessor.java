/*
 * Adapts SmileyParser to the Processor chain by passing each input to addSmileySpans and returning
 * that result directly.
 */
package com.sankuai.xm.chatkit.msg.processor.text;

import com.sankuai.xm.ui.processors.SmileyParser;

public class SmileyProcessor implements Processor {

    private SmileyParser smileyParser;

    public SmileyProcessor(SmileyParser smileyParser) {
        this.smileyParser = smileyParser;
    }

    @Override
    public CharSequence process(CharSequence original) {
        return smileyParser.addSmileySpans(original);
    }

}
