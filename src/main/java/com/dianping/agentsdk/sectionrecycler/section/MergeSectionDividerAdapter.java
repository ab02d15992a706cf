package com.dianping.agentsdk.sectionrecycler.section;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list adapter over sections: the rows of all sections, section after section, are the items of
 * the list; each item is bound as its (section, row).
 */
public abstract class MergeSectionDividerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The holder of one row's view. */
    public static class BasicHolder extends RecyclerView.ViewHolder {
        public BasicHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getSectionCount();

    public abstract int getRowCount(int section);

    public abstract int getViewType(int section, int row);

    public abstract void bindViewHolder(BasicHolder holder, int section, int row);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += getRowCount(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] sectionRow = getSectionRow(position);
        return getItemViewType(sectionRow[0], sectionRow[1]);
    }

    /** The view type of a (section, row): by default the row's own view type. */
    public int getItemViewType(int section, int row) {
        return getViewType(section, row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] sectionRow = getSectionRow(position);
        bindViewHolder((BasicHolder) holder, sectionRow[0], sectionRow[1]);
    }

    /**
     * The (section, row) of a list position; position 3 of sections with 2 and 4 rows is (1, 1).
     */
    public int[] getSectionRow(int position) {
        int rest = position;
        for (int section = 0; section < getSectionCount(); section++) {
            int rows = getRowCount(section);
            if (rest < rows) {
                return new int[]{section, rest};
            }
            rest -= rows;
        }
        return new int[]{-1, -1};
    }
}
