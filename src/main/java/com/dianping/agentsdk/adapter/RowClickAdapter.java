/*
 * Attaches a position-aware click listener to normal rows of the wrapped adapter, then lets the
 * wrapper do its usual binding. Each bound item view keeps its RowClickListener as a view tag, so
 * a recycled view reuses that object and only has its row and column rewritten. The listener looks
 * up the provider's item click listener at click time, so a listener set on the provider after
 * binding still receives clicks.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.agentsdk.framework.ItemClickProvider;
import com.dianping.agentsdk.sectionrecycler.section.MergeSectionDividerAdapter;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.dppos.R;
import com.dianping.shield.entity.CellType;

public class RowClickAdapter extends WrapperPieceAdapter<ItemClickProvider> {
    public RowClickAdapter(@NonNull Context context, @NonNull PieceAdapter delegate, ItemClickProvider extraInfo) {
        super(context, delegate, extraInfo);
    }

    @Override
    public void bindViewHolder(MergeSectionDividerAdapter.BasicHolder holder, int section, int row) {
        if (extraInfo != null && extraInfo.getOnItemClickListener() != null && delegate.getCellType(section, row) == CellType.NORMAL) {
            Pair<Integer, Integer> groupAndRow = getInnerPosition(section, row);

            // AdapterView items are skipped. A listener is attached only when the view has no
            // click listener yet or its tagged listener points at another position. A view that
            // holds some other click listener but has no RowClickListener tag is left alone, since
            // isTagChanged then returns false.
            if (holder != null && holder.itemView != null&& !(holder.itemView instanceof AdapterView) && (
                    !holder.itemView.hasOnClickListeners() || isTagChanged(groupAndRow.first, groupAndRow.second, holder.itemView.getTag(R.id.item_click_tag_key_id)))) {
                RowClickListener clickListener;
                // Example: a view first bound at (2, 0) and recycled for (3, 1) has its tagged
                // listener changed to 3 and 1 instead of getting a new object.
                if (holder.itemView.getTag(R.id.item_click_tag_key_id) instanceof RowClickListener) {
                    clickListener = (RowClickListener) holder.itemView.getTag(R.id.item_click_tag_key_id);
                    clickListener.row = groupAndRow.first;
                    clickListener.column = groupAndRow.second;
                } else {
                    clickListener = new RowClickListener(groupAndRow.first, groupAndRow.second);
                }
                holder.itemView.setOnClickListener(clickListener);
                holder.itemView.setTag(R.id.item_click_tag_key_id, clickListener);
            }
        }

        super.bindViewHolder(holder, section, row);
    }

    /**
     * True only when the tag is a RowClickListener whose stored position differs from the given
     * one.
     */
    private boolean isTagChanged(int row, int column, Object tag){
        if(!(tag instanceof RowClickListener)) {
            return false;
        }

        RowClickListener listener = (RowClickListener) tag;
        if(listener.row != row || listener.column != column){
            return true;
        } else {
            return false;
        }
    }

    private class RowClickListener implements View.OnClickListener {
        public int row, column;
        public RowClickListener(int row, int column){
            this.row = row;
            this.column = column;
        }

        @Override
        public void onClick(View v) {
            if (extraInfo != null && extraInfo.getOnItemClickListener() != null)
                extraInfo.getOnItemClickListener().onItemClick(v, row, column);
        }
    }
}
