/*
 * Supplies item ids for each section and row from the ItemIdProvider when one is given, and falls
 * back to the wrapper's default id when it is null.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dianping.agentsdk.framework.ItemIdProvider;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;

public class SectionStableIdPieceAdapter extends WrapperPieceAdapter<ItemIdProvider> {
    public SectionStableIdPieceAdapter(@NonNull Context context, @NonNull PieceAdapter delegate, ItemIdProvider extraInfo) {
        super(context, delegate, extraInfo);
    }

    @Override
    public long getItemId(int section, int row) {
        if (extraInfo != null) {
            return extraInfo.getItemId(section, row);
        }

        return super.getItemId(section, row);
    }
}
