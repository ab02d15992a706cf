package com.dianping.shield.feature;

/**
 * A cell whose section headers and footers can stay on top of the page as it scrolls.
 */
public interface HeaderFooterFeature {
    boolean isHeaderSetTop(int section);

    boolean isFooterSetTop(int section);

    TopViewProvider getHeaderTopViewProvider();

    TopViewProvider getFooterTopViewProvider();
}
