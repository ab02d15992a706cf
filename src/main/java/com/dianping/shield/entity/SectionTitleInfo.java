package com.dianping.shield.entity;

/**
 * The title of a section of a page, with the cell it belongs to ("page:agentKey:...") and the
 * section's index in that agent; an index bar lists these.
 */
public class SectionTitleInfo {
    public String sectionTitle;
    public String cellKey;
    public int section;

    public SectionTitleInfo(String sectionTitle, String cellKey, int section) {
        this.sectionTitle = sectionTitle;
        this.cellKey = cellKey;
        this.section = section;
    }
}
