/*
 * Outermost wrapper, built with no extra info, that adjusts link types between pieces using a
 * LinkManager. For the first non-empty section, the previous link can be forced off, or any
 * non-default, non-disabled value becomes LINK_TO_PREVIOUS. For the last non-empty section, the
 * next link is disabled when the manager asks, unless it is LINK_UNSAFE_BETWEEN_GROUP.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dianping.agentsdk.framework.LinkType;
import com.dianping.agentsdk.manager.LinkManager;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;

/**
 * Description: 最后调用的adapter ,该adpater 可以覆写 link 规则
 */
public class FinalPieceAdapter extends WrapperPieceAdapter {

    /**
     * Must be non-null; it is queried with this adapter on every link lookup.
     */
    protected LinkManager linkManager;

    public FinalPieceAdapter(@NonNull Context context, PieceAdapter base, @NonNull LinkManager

            linkManager) {
        super(context, base, null);
        this.linkManager = linkManager;
    }

    @Override
    public LinkType.Previous getPreviousLinkType(int viewType) {
        // viewType is passed to isFirstPiece as a section index.
        if (isFirstPiece(viewType)) {
            if (linkManager.shouldDisableLinkToPrevious(this)) {
                return LinkType.Previous.DISABLE_LINK_TO_PREVIOUS;
            }
            // Example: a base value of neither DISABLE_LINK_TO_PREVIOUS nor DEFAULT is returned as
            // LINK_TO_PREVIOUS.
            if (super.getPreviousLinkType(viewType) != LinkType.Previous.DISABLE_LINK_TO_PREVIOUS && super.getPreviousLinkType(viewType) !=
                    LinkType.Previous.DEFAULT) {
                return LinkType.Previous.LINK_TO_PREVIOUS;
            }
            return super.getPreviousLinkType(viewType);
        }
        return super.getPreviousLinkType(viewType);
    }

    @Override
    public LinkType.Next getNextLinkType(int viewType) {
        LinkType.Next type = super.getNextLinkType(viewType);
        // LINK_UNSAFE_BETWEEN_GROUP from the base is kept even when the manager asks to disable
        // the next link.
        if (isLastPiece(viewType) && linkManager.shouldDisableLinkToNext(this) && type !=
                LinkType.Next.LINK_UNSAFE_BETWEEN_GROUP) {
            return LinkType.Next.DISABLE_LINK_TO_NEXT;
        }
        return type;
    }

    //之前的section都没有行
    public boolean isFirstPiece(int index) {
        // True for index 0 or when every earlier section has no rows. The section at index itself
        // may be empty.
        for (int i = index - 1; i >= 0; i--) {
            if (getRowCount(i) > 0) {
                return false;
            }
        }
        return true;
    }

    //之后的section都没有行
    public boolean isLastPiece(int index) {
        // True for the last index or when every later section has no rows.
        for (int i = index + 1; i < getSectionCount(); i++) {
            if (getRowCount(i) > 0) {
                return false;
            }
        }
        return true;
    }
}
