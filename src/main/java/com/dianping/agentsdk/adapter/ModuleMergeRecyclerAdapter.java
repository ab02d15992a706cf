/*
 * Extends the merged adapter with section and global index bookkeeping, so the combined list can
 * say which section each merged position belongs to. rebuildItemInfos walks the child entries in
 * order and records, for each merged position, a section index and a global index. Both are offset
 * by the counts of earlier children. Children that are SectionInfoProviders supply their own
 * indices and may join the previous child's last section; any other child becomes a single
 * section. Queries read the cached itemInfos list, which the Observer rebuilds on every change
 * before forwarding it. The merged adapter itself reports no links to neighbours.
 */
package com.dianping.agentsdk.adapter;

import android.support.v7.widget.RecyclerView;

import com.dianping.agentsdk.framework.SectionInfoProvider;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 可以区分分组信息的 MergeRecyclerAdapter
 */
public class ModuleMergeRecyclerAdapter
        extends MergeRecyclerAdapter<RecyclerView.Adapter>
        implements SectionInfoProvider {

    /**
     * Holds the merged section and global index for one merged position. itemInfos stores one of
     * these per item, in merged order.
     */
    protected class ItemInfo {
        public int sectionIndex;
        public int globalIndex;
    }

    protected ArrayList<ItemInfo> itemInfos = new ArrayList<>();
    /**
     * Running offsets during a rebuild: the distinct sections and global indices of the children
     * already processed. After a rebuild they hold the totals.
     */
    protected int sectionCount = 0;
    protected int globalCount = 0;

    protected Observer dataObserver = new Observer();

    protected void rebuildItemInfos() {
        itemInfos.clear();
        sectionCount = 0;
        globalCount = 0;
        HashSet<Integer> sectionSet = new HashSet<>();
        HashSet<Integer> globalSet = new HashSet<>();
        // The section index given to the last recorded item. It is carried across entries so that
        // a linked first item can join it.
        int lastSection = -1;
        for (int i = 0; i < entries.size(); i++) {
            AdapterEntry entry = entries.get(i);
            if (entry.adapter == null) {
                continue;
            }
            // Distinct local sections and global indices of the current child. Their sizes advance
            // the offsets once the child is done.
            sectionSet.clear();
            globalSet.clear();
            int lastLocalSection = 0;
            for (int j = 0; j < entry.adapter.getItemCount(); j++) {
                ItemInfo info = new ItemInfo();
                if (entry.adapter instanceof SectionInfoProvider) {
                    info.globalIndex = ((SectionInfoProvider) entry.adapter).getGlobalIndex(j) + globalCount;
                    globalSet.add(((SectionInfoProvider) entry.adapter).getGlobalIndex(j));
                    int localSection = ((SectionInfoProvider) entry.adapter).getSectionIndex(j);
                    if (((SectionInfoProvider) entry.adapter).isLinkedToPrevious(j)) {
                        // A linked first item joins the previous child's last section. The offset
                        // is cut by one because this local section is still added to sectionSet,
                        // which keeps the shared section from being counted twice. Example: child
                        // A (not a provider, 2 items) leaves sectionCount at 1. Child B's item 0,
                        // in local section 0 and linked, gets section 0, and sectionCount drops to
                        // 0. B's item 2, in local section 1 and unlinked, gets 1 + 0 = 1. After B,
                        // sectionCount is 0 + 2 = 2.
                        if (j == 0) {
                            info.sectionIndex = lastSection;
                            lastLocalSection = localSection;
                            sectionCount -= 1;
                            sectionSet.add(localSection);
                        } else if (localSection == lastLocalSection){
                            info.sectionIndex = lastSection;
                        } else {
                            info.sectionIndex = localSection + sectionCount;
                            sectionSet.add(localSection);
                        }
                    } else {
                        // Unlinked items are shifted past the sections of earlier children.
                        info.sectionIndex = localSection + sectionCount;
                        sectionSet.add(localSection);
                    }
                } else {
                    // 不是SectionInfoProvider，假设全部都属于一个GroupSection
                    info.globalIndex = j + globalCount;
                    // Every item gets its own global index here, so globalCount grows by this
                    // child's item count.
                    globalSet.add(info.globalIndex);
                    // The same value goes into sectionSet for every item, so this child counts as
                    // exactly one section.
                    info.sectionIndex = sectionCount;
                    sectionSet.add(info.sectionIndex);
                }
                itemInfos.add(info);
                lastSection = info.sectionIndex;
            }
            sectionCount += sectionSet.size();
            globalCount += globalSet.size();
        }
    }

    @Override
    public int getGlobalIndex(int position) {
        // Positions outside the cache, for example before the first rebuild, fall back to 0.
        if (itemInfos.size() > position) {
            return itemInfos.get(position).globalIndex;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isLinkedToNext(int position) {
        // The merged adapter never reports linked items; linking between children is resolved
        // inside rebuildItemInfos.
        return false;
    }

    @Override
    public int getSectionIndex(int position) {
        if (itemInfos.size() > position) {
            return itemInfos.get(position).sectionIndex;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isLinkedToPrevious(int position) {
        return false;
    }

    /**
     * Every callback rebuilds itemInfos before forwarding.
     */
    protected class Observer extends android.support.v7.widget.RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // The rebuild comes first so that anything reacting to the notification reads section
            // data that matches the new item counts.
            rebuildItemInfos();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            rebuildItemInfos();
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            rebuildItemInfos();
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            rebuildItemInfos();
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    }
}
