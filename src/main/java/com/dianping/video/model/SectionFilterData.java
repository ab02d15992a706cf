/*
 * Describes a time range in milliseconds tied to a GPUImageFilter subclass and a color, with tests
 * for how two ranges overlap and a helper that orders a list by start time. The tests compare only
 * startMs and endMs; color and filterClass play no part.
 */
package com.dianping.video.model;

import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.meituan.android.paladin.PaladinResources;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SectionFilterData implements Serializable {
    private static final long serialVersionUID = 1L;
    public int startMs;
    public int endMs;
    public int color;
    public Class<? extends GPUImageFilter> filterClass;

    static {
        PaladinResources.record("deec3bb0ef8c4b6d035afb7feceb98a8");
    }

    public SectionFilterData() {
    }

    public SectionFilterData(int startMs, int endMs, Class<? extends GPUImageFilter> filterClass) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.filterClass = filterClass;
    }

    /**
     * True when this range covers the other and is strictly longer on at least one side; this
     * [0,1000] against [0,500] matches the second case, while equal ranges give false.
     */
    public boolean isContain(SectionFilterData sectionFilterData) {
        return this.startMs < sectionFilterData.startMs && this.endMs > sectionFilterData.endMs//包含
                || this.startMs == sectionFilterData.startMs && this.endMs > sectionFilterData.endMs
                || this.startMs < sectionFilterData.startMs && this.endMs == sectionFilterData.endMs;
    }

    public boolean isContainedBy(SectionFilterData sectionFilterData) {
        return this.startMs > sectionFilterData.startMs && this.endMs < sectionFilterData.endMs//被包含
                || this.startMs == sectionFilterData.startMs && this.endMs < sectionFilterData.endMs
                || this.startMs > sectionFilterData.startMs && this.endMs == sectionFilterData.endMs;
    }

    public boolean isEqual(SectionFilterData sectionFilterData) {
        return this.startMs == sectionFilterData.startMs && this.endMs == sectionFilterData.endMs;
    }

    /**
     * True when this start lies strictly inside the other range: this [200,800] against [100,500]
     * gives 200>100 and 200<500.
     */
    public boolean isLeftWrappedBy(SectionFilterData sectionFilterData) {
        return this.startMs > sectionFilterData.startMs && this.startMs < sectionFilterData.endMs;
    }

    public boolean isRightWrappedBy(SectionFilterData sectionFilterData) {
        return this.endMs < sectionFilterData.endMs && this.endMs > sectionFilterData.startMs;
    }

    /**
     * Selection sort in place: each pass takes the earliest entry with the smallest startMs and
     * moves it to a side list, then the original list is refilled from it. Ties keep their first
     * order, and the cost grows with the square of the size.
     */
    public static void sortSectionFilterDataList(List<SectionFilterData> sectionFilterDataList) {
        List<SectionFilterData> newList = new LinkedList<>();
        while (sectionFilterDataList.size() > 0) {
            SectionFilterData temp = sectionFilterDataList.get(0);
            for (int i = 1; i < sectionFilterDataList.size(); i++) {
                if (sectionFilterDataList.get(i).startMs < temp.startMs) {
                    temp = sectionFilterDataList.get(i);
                }
            }
            newList.add(temp);
            sectionFilterDataList.remove(temp);
        }

        sectionFilterDataList.clear();
        sectionFilterDataList.addAll(newList);
        newList.clear();
    }
}
