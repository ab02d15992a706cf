package com.dianping.shield.manager;

import android.support.v4.app.Fragment;

import com.dianping.agentsdk.manager.SectionRecyclerCellManager;

/**
 * The cell manager of a page laid out through Shield's node framework. Here such a page lays its
 * agents' cells out as the section recycler page does, and keeps each agent's reuse identifiers
 * the same way.
 */
public class ShieldNodeCellManager extends SectionRecyclerCellManager {

    public ShieldNodeCellManager(Fragment page) {
        super(page);
    }
}
