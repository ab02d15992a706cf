package com.dianping.agentsdk.framework;

import android.view.View;
import android.view.ViewGroup;

/**
 * An agent's cell that adds a header row before and a footer row after some of its sections: which
 * sections have them, their view types (counted apart from the rows' types), their views and
 * dividers.
 */
public interface CellProvider {
    boolean hasHeaderForSection(int section);

    boolean hasFooterForSection(int section);

    int getHeaderViewType(int section);

    int getHeaderViewTypeCount();

    int getFooterViewType(int section);

    int getFooterViewTypeCount();

    View onCreateHeaderView(ViewGroup parent, int headerViewType);

    View onCreateFooterView(ViewGroup parent, int footerViewType);

    void updateHeaderView(View view, int section, ViewGroup parent);

    void updateFooterView(View view, int section, ViewGroup parent);

    boolean hasTopDividerForHeader(int section);

    boolean hasBottomDividerForHeader(int section);

    boolean hasBottomDividerForFooter(int section);

    /** The left offset (px) of the divider under a section's header; below 0 for none. */
    float getHeaderDividerOffset(int section);

    /** The left offset (px) of the divider under a section's footer; below 0 for none. */
    float getFooterDividerOffset(int section);
}
