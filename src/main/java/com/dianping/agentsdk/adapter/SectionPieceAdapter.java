/*
 * Builds sections and rows from a SectionProvider without wrapping another piece adapter. Counts
 * and view types are read from the provider when one is set, views are created by its
 * onCreateView, and they are filled by its updateView. The wrapper adapters here can take such an
 * adapter as their delegate.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.SectionProvider;
import com.dianping.agentsdk.sectionrecycler.section.MergeSectionDividerAdapter;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;

public class SectionPieceAdapter extends PieceAdapter {
    SectionProvider sectionProvider;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SectionPieceAdapter(@NonNull Context context, SectionProvider sectionProvider) {
        super(context);
        this.sectionProvider = sectionProvider;
    }

    @Override
    public int getSectionCount() {
        if (sectionProvider != null) {
            return sectionProvider.getSectionCount();
        }

        return super.getSectionCount();
    }

    @Override
    public int getRowCount(int section) {
        if (sectionProvider != null) {
            return sectionProvider.getRowCount(section);
        }
        return super.getRowCount(section);
    }

    @Override
    public int getViewType(int section, int row) {
        if (sectionProvider != null) {
            return sectionProvider.getViewType(section, row);
        }
        return super.getViewType(section, row);
    }

    @Override
    public void bindViewHolder(MergeSectionDividerAdapter.BasicHolder holder, int section, int row) {
        // The parent passed to updateView is the item view's current parent, which is null while
        // the view is not attached.
        sectionProvider.updateView(holder.itemView, section, row, (ViewGroup) holder.itemView.getParent());
    }

    public MergeSectionDividerAdapter.BasicHolder createHolder(ViewGroup parent, int viewType) {
        View view = sectionProvider.onCreateView(parent, viewType);
        // Views without layout params get full width and content height.
        if (view != null && view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return new MergeSectionDividerAdapter.BasicHolder(view);
    }
}
