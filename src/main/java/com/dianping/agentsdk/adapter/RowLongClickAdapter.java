/*
 * Mirrors the row click wrapper for long clicks. Normal rows of the wrapped adapter get a
 * RowLongClickListener stored under its own tag key, and recycled views reuse it with its row and
 * column rewritten, before the wrapper's usual binding runs. The provider's long click listener is
 * fetched at each long press.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;

import com.dianping.agentsdk.framework.ItemLongClickProvider;
import com.dianping.agentsdk.sectionrecycler.section.MergeSectionDividerAdapter;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.dppos.R;
import com.dianping.shield.entity.CellType;

public class RowLongClickAdapter extends WrapperPieceAdapter<ItemLongClickProvider> {
    public RowLongClickAdapter(@NonNull Context context, @NonNull PieceAdapter delegate, ItemLongClickProvider extraInfo) {
        super(context, delegate, extraInfo);
    }

    @Override
    public void bindViewHolder(MergeSectionDividerAdapter.BasicHolder holder, int section, int row) {
        if (extraInfo != null && extraInfo.getOnItemLongClickListener() != null && delegate.getCellType(section, row) == CellType.NORMAL) {
            Pair<Integer, Integer> groupAndRow = getInnerPosition(section, row);

            // Unlike the click wrapper, the test here is whether the tag exists, not whether the
            // view has any long click listener, and AdapterView items are not excluded. A view
            // whose tag slot is empty always gets the listener, which replaces any long click
            // listener set elsewhere.
            if (holder != null && holder.itemView != null&& (
                    holder.itemView.getTag(R.id.item_longclick_tag_key_id) == null
                    || isTagChanged(groupAndRow.first, groupAndRow.second, holder.itemView.getTag(R.id.item_longclick_tag_key_id)))) {
                RowLongClickListener longClickListener;
                if (holder.itemView.getTag(R.id.item_longclick_tag_key_id) instanceof RowLongClickListener) {
                    longClickListener = (RowLongClickListener) holder.itemView.getTag(R.id.item_longclick_tag_key_id);
                    longClickListener.row = groupAndRow.first;
                    longClickListener.column = groupAndRow.second;
                } else {
                    longClickListener = new RowLongClickListener(groupAndRow.first, groupAndRow.second);
                }
                holder.itemView.setOnLongClickListener(longClickListener);
                holder.itemView.setTag(R.id.item_longclick_tag_key_id, longClickListener);
            }
        }

        super.bindViewHolder(holder, section, row);
    }

    /**
     * Returns false for a missing or foreign tag; in bindViewHolder the null tag case is already
     * handled before this is reached.
     */
    private boolean isTagChanged(int row, int column, Object tag){
        if(!(tag instanceof RowLongClickListener)) {
            return false;
        }

        RowLongClickListener listener = (RowLongClickListener) tag;
        if(listener.row != row || listener.column != column){
            return true;
        } else {
            return false;
        }
    }

    private class RowLongClickListener implements View.OnLongClickListener{
        public int row, column;
        public RowLongClickListener(int row, int column){
            this.row = row;
            this.column = column;
        }


        @Override
        public boolean onLongClick(View v) {
            // false is returned when no provider listener is set, which under the
            // View.OnLongClickListener contract leaves the long press unconsumed.
            boolean result = false;
            if (extraInfo != null && extraInfo.getOnItemLongClickListener() != null)
                result = extraInfo.getOnItemLongClickListener().onItemLongClick(v, row, column);
            return result;
        }
    }
}
