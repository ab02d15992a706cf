package com.dianping.agentsdk.framework;

import android.view.View;
import android.view.ViewGroup;

/**
 * An agent's section cell: its sections and rows, the view type of each row, and the views that
 * show them. The page lays the rows out in the agent's slot.
 */
public interface SectionProvider {
    int getSectionCount();

    int getRowCount(int section);

    int getViewType(int section, int row);

    int getViewTypeCount();

    View onCreateView(ViewGroup parent, int viewType);

    void updateView(View view, int section, int row, ViewGroup parent);
}
