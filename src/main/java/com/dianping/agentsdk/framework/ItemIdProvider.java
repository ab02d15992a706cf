package com.dianping.agentsdk.framework;

/**
 * A cell whose rows have stable ids.
 */
public interface ItemIdProvider {
    long getItemId(int section, int row);
}
