package com.dianping.shield.feature;

/**
 * A cell whose sections have titles (an index bar shows them).
 */
public interface SectionTitleProvider {
    String getSectionTitle(int section);
}
