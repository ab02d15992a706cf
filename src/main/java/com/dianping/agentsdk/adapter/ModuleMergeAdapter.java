/*
 * Merges child adapters into one list and gives each merged row a global module index and section
 * index. After a change or invalidation, parseData walks the children in order and offsets each
 * child's local indexes by running totals. It stores one entry per row in parsedDatas, which the
 * index lookups read.
 */
package com.dianping.agentsdk.adapter;

import android.widget.ListAdapter;

import com.dianping.adapter.MergeAdapter;
import com.dianping.agentsdk.adapter.decorator.ModuleAdapter;
import com.dianping.agentsdk.adapter.decorator.SectionAdapter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The MergeAdapter compatible with ModuleAdapter and SectionAdapter
 */
public class ModuleMergeAdapter extends MergeAdapter implements ModuleAdapter {

    /**
     * One entry per row of the non-null child adapters, in merged row order.
     */
    protected ArrayList<ModuleData> parsedDatas = new ArrayList<>();
    /**
     * Running counts of distinct modules and sections from children parsed so far, used as offsets
     * for the next child.
     */
    protected int totalModules = 0;
    protected int totalSections = 0;

    @Override
    public boolean attachToPrevious() {
        return false;
    }

    @Override
    public int getModuleIndex(int rowPosition) {
        // Positions past the parsed rows, including before any parse, fall back to 0.
        if (parsedDatas.size() > rowPosition) {
            return parsedDatas.get(rowPosition).moduleIndex;
        }
        return 0;
    }

    @Override
    public int getSectionIndex(int rowPosition) {
        if (parsedDatas.size() > rowPosition) {
            return parsedDatas.get(rowPosition).sectionIndex;
        }
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        parseData();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        parseData();
    }

    protected void parseData() {

        parsedDatas.clear();
        totalModules = 0;
        totalSections = 0;

        //每一个piece里的值
        HashSet<Integer> pieceModuleIndexList = new HashSet<>();
        HashSet<Integer> pieceSectionIndexList = new HashSet<>();

        // module index of the previously parsed row, -1 if there is none yet
        int preRowModuleIndex = -1;
        int preDataModuleIndex = 0;
        for (ListAdapter adapter : adapters) {
            if (adapter == null)
                continue;
            pieceModuleIndexList.clear();
            pieceSectionIndexList.clear();
            preDataModuleIndex = 0;
            // Only a non-empty ModuleAdapter that asks to attach does so; its first module then
            // continues the previous row's module.
            boolean attachtoPre = adapter != null && !adapter.isEmpty() && (adapter instanceof ModuleAdapter) && ((ModuleAdapter) adapter).attachToPrevious();
            for (int j = 0; j < adapter.getCount(); j++) {
                ModuleData moduleData = new ModuleData();
                if (adapter instanceof SectionAdapter) {
                    moduleData.sectionIndex = totalSections + ((SectionAdapter) adapter).getSectionIndex(j);
                    pieceSectionIndexList.add(((SectionAdapter) adapter).getSectionIndex(j));
                } else {
                    // Without section info each row is its own section, e.g. with totalSections 5
                    // a three-row child gets sections 5, 6, 7 and the total becomes 8.
                    moduleData.sectionIndex = totalSections + j;
                    pieceSectionIndexList.add(moduleData.sectionIndex);
                }
                if (adapter instanceof ModuleAdapter) {
                    int moduleIndex = ((ModuleAdapter) adapter).getModuleIndex(j);
                    if (attachtoPre) {
                        if (j == 0) {
                            moduleData.moduleIndex = preRowModuleIndex;
                            // Keeps the child's first local module so later rows of that module
                            // join the same global module.
                            preDataModuleIndex = moduleIndex;
                        } else {
                            if (moduleIndex == preDataModuleIndex) {
                                moduleData.moduleIndex = preRowModuleIndex;
                            } else {
                                // The first local module joined the previous one, so later ones shift down by one.
                                moduleData.moduleIndex = totalModules + moduleIndex - 1;
                                pieceModuleIndexList.add(moduleIndex);
                            }
                        }
                    } else {
                        moduleData.moduleIndex = totalModules + moduleIndex;
                        pieceModuleIndexList.add(moduleIndex);
                    }
                } else {
                    // A child without module info forms a single module covering all its rows.
                    moduleData.moduleIndex = totalModules;
                    pieceModuleIndexList.add(moduleData.moduleIndex);
                }
                parsedDatas.add(moduleData);
                preRowModuleIndex = moduleData.moduleIndex;
            }
            // Totals grow by the distinct local indexes recorded, e.g. after a row in module 2
            // with totalModules 3, an attached child with local modules 0, 0, 1 gets modules 2, 2,
            // 3 and totalModules becomes 4.
            totalModules += pieceModuleIndexList.size();
            totalSections += pieceSectionIndexList.size();
        }
    }

    protected class ModuleData {
        public int moduleIndex;
        public int sectionIndex;
    }

}
