package com.dianping.agentsdk.sectionrecycler.layoutmanager;

/**
 * Listens to a smooth scroll of a Shield layout manager to a position.
 */
public interface OnSmoothScrollListener {
}
