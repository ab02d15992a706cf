package com.dianping.shield.feature;

/**
 * A cell whose sections can stay on top of the page as it scrolls.
 */
public interface SetTopFeatureProvider {
    boolean isSetTop(int section);

    TopViewProvider getTopViewProvider();
}
