package com.dianping.agentsdk.framework;

/**
 * The left and right offsets (px) of the dividers above and below a section's header and footer.
 */
public interface DividerOffsetProvider {
    int getHeaderTopDividerLeftOffset(int section);

    int getHeaderTopDividerRightOffset(int section);

    int getHeaderBottomDividerLeftOffset(int section);

    int getHeaderBottomDividerRightOffset(int section);

    int getFooterTopDividerLeftOffset(int section);

    int getFooterTopDividerRightOffset(int section);

    int getFooterBottomDividerLeftOffset(int section);

    int getFooterBottomDividerRightOffset(int section);
}
