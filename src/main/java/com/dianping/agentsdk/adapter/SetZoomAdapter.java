/*
 * Registers the item views of zoom-enabled sections with the ZoomFeature's zoom provider right
 * after the wrapper creates their holder, and leaves binding unchanged.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dianping.agentsdk.sectionrecycler.section.MergeSectionDividerAdapter;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.shield.feature.ZoomFeature;

public class SetZoomAdapter extends WrapperPieceAdapter<ZoomFeature> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SetZoomAdapter(@NonNull Context context, @NonNull PieceAdapter delegate, ZoomFeature extraInfo) {
        super(context, delegate, extraInfo);
    }

    @Override
    public MergeSectionDividerAdapter.BasicHolder createHolder(ViewGroup parent, int viewType) {
        MergeSectionDividerAdapter.BasicHolder holder = super.createHolder(parent, viewType);
        // Zoom is decided per section, derived from the view type, so each new view of such a
        // section is handed to setZoomView once at creation and not at bind time.
        if (extraInfo != null && extraInfo.getZoomProvider() != null && extraInfo.isZoomEnabled(getSectionFromViewType(viewType))) {
            if (holder != null && holder.itemView != null) {
                extraInfo.getZoomProvider().setZoomView(holder.itemView);
            }
        }

        return holder;
    }
}
