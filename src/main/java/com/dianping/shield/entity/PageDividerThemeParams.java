package com.dianping.shield.entity;

/**
 * How a Shield page draws the gaps between its sections; so far only whether the last section's
 * footer gap shows.
 */
public class PageDividerThemeParams {
    public final boolean needLastFooter;

    private PageDividerThemeParams(boolean needLastFooter) {
        this.needLastFooter = needLastFooter;
    }

    public static PageDividerThemeParams needLastFooter(boolean need) {
        return new PageDividerThemeParams(need);
    }
}
