package com.dianping.agentsdk.sectionrecycler.layoutmanager;

/**
 * Called back along a scroll of a section layout manager to a position.
 */
public interface ScrollCallback {
}
