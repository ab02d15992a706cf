package com.sankuai.xm.imui.common.processors;

/**
 * The chat kit's link processor as a step of a {@link ProcessorChain}.
 */
public class LinkProcessor extends com.sankuai.xm.ui.processors.LinkProcessor implements TextProcessor {

    public void setUnderline(boolean underline) {
        setHasUnderLine(underline);
    }
}
