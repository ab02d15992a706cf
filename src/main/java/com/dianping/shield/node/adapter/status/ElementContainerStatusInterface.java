package com.dianping.shield.node.adapter.status;

/**
 * A view that holds elements (a cell's row of views) and hears itself appear and disappear on the
 * page, so it can tell its elements.
 */
public interface ElementContainerStatusInterface extends ElementVisibilityListener {
}
