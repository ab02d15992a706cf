/*
 * A Processor for link text, with settable link color and underlining plus a custom-links-only
 * pass.
 */
package com.sankuai.xm.chatkit.msg.processor.text;

public interface LinkProcessor extends Processor {

    void setLinkColor(int color);

    void setHasUnderLine(boolean hasUnderline);

    CharSequence processOnlyCustomLinks(CharSequence original);

}
