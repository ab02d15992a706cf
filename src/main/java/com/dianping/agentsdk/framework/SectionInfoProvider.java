package com.dianping.agentsdk.framework;

/**
 * An adapter that tells, for each of its rows, the section and the global group the row belongs to,
 * and whether the row's section joins the section before or after it.
 */
public interface SectionInfoProvider {

    int getGlobalIndex(int position);

    int getSectionIndex(int position);

    boolean isLinkedToPrevious(int position);

    boolean isLinkedToNext(int position);
}
