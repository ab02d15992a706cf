package com.dianping.agentsdk.framework;

/**
 * A cell that sets the gaps (heights, px) above and below its sections and how each section links
 * to the one before and after it.
 */
public interface SectionLinkProvider {
    float getSectionHeaderHeight(int section);

    float getSectionFooterHeight(int section);

    LinkType.Previous linkPrevious(int section);

    LinkType.Next linkNext(int section);
}
