package com.dianping.agentsdk.manager;

import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;

/**
 * Decides, for a piece of a page, whether it may link to the piece before and after it.
 */
public interface LinkManager {
    boolean shouldDisableLinkToPrevious(PieceAdapter adapter);

    boolean shouldDisableLinkToNext(PieceAdapter adapter);
}
