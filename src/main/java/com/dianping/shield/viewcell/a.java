package com.dianping.shield.viewcell;

import android.content.Context;

import com.dianping.agentsdk.framework.SectionProvider;

/**
 * The base of an agent's section cell: it knows the context its views are made in; by default its
 * rows show dividers and its sections have no header or footer gap.
 */
public abstract class a implements SectionProvider {

    private final Context mContext;

    public a(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean showDivider(int section, int row) {
        return true;
    }

    public float getSectionHeaderHeight(int section) {
        return 0;
    }

    public float getSectionFooterHeight(int section) {
        return 0;
    }
}
