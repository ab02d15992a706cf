package com.dianping.agentsdk.sectionrecycler.section;

import android.content.Context;

/**
 * The adapter of one piece of a page (an agent's section cell): it has no sections of its own
 * unless a subclass gives them.
 */
public abstract class PieceAdapter extends MergeSectionDividerAdapter {

    protected Context mContext;

    public PieceAdapter(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getSectionCount() {
        return 0;
    }

    @Override
    public int getRowCount(int section) {
        return 0;
    }

    @Override
    public int getViewType(int section, int row) {
        return 0;
    }
}
