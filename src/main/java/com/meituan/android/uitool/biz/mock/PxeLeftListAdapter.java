/*
 * A RecyclerView adapter that lists sub-category names and highlights one selected row. Holders
 * are inflated from a layout and bound with a name and a position; a click reports the holder's
 * stored position to an optional listener. Clicking does not change the selection itself. The
 * caller must call setSelectedPosition, which redraws only the old and new rows.
 */
package com.meituan.android.uitool.biz.mock;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.List;

public class PxeLeftListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MockSubCategory.SubCategory> subCategories;
    private OnItemClickListener2 onItemClickListener;
    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int selectedPosition = 0;

    static {
        b.a("7a259e3f1f2e07ccbaf669f5c3955e55");
    }

    public class PxeLeftAdapter extends RecyclerView.ViewHolder {
        private TextView textView;
        /**
         * Set on every bind, so a recycled holder reports the position it currently shows.
         */
        private int position;

        public PxeLeftAdapter(final View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.pxe_mock_left_list_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; without one, clicks are ignored.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

        public void bind(String text, int position) {
            textView.setText(text);
            this.position = position;
            // Color is set in both branches, so a recycled view never keeps the previous row's
            // highlight.
            if (position == selectedPosition) {
                textView.setTextColor(Color.parseColor("#ff7049"));
            } else {
                textView.setTextColor(Color.parseColor("#999999"));
            }
        }
    }

    public PxeLeftListAdapter(Context context, List<MockSubCategory.SubCategory> subCategories) {
        this.context = context;
        this.subCategories = subCategories;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PxeLeftAdapter holders.
        bindItemHolder((PxeLeftAdapter) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public PxeLeftAdapter createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(b.a(R.layout.pxe_mock_left_list_item), parent, false);
        return new PxeLeftAdapter(view);
    }

    public void bindItemHolder(final PxeLeftAdapter holder, int position) {
        holder.bind(subCategories.get(position).subCategoryName, position);
    }

    @Override
    public int getItemCount() {
        return subCategories.size();
    }

    public void setOnItemClickListener(OnItemClickListener2 onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectedPosition(int position) {
        // Selecting the current row again returns early, with no redraw.
        if (selectedPosition == position) {
            return;
        }
        int lastPos = selectedPosition;
        selectedPosition = position;
        // Only the two affected rows are rebound. Moving from 0 to 2 rebinds rows 0 and 2,
        // recoloring them through bind.
        notifyItemChanged(lastPos);
        notifyItemChanged(position);
    }

    public interface OnItemClickListener2 {
        public void onItemClick(View view, int position);
    }
}
