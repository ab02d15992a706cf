/*
 * Adapts the shared SmileyParser to the Processor interface by passing text to addSmileySpans.
 */
package com.sankuai.xm.ui.processors;

import android.content.Context;

public class SmileyProcessor implements Processor {
    private SmileyParser smileyParser;

    public SmileyProcessor(Context context) {
        smileyParser = SmileyParser.getInstance(context);
    }

    @Override
    public CharSequence process(CharSequence text) {
        return smileyParser.addSmileySpans(text);
    }
}
