/*
 * Attach states of a node: detached, partly or fully attached, or prefetch.
 */
package com.dianping.shield.node.cellnode;

public enum AttachStatus {
    DETACHED,
    PARTLY_ATTACHED,
    FULLY_ATTACHED,
    PREFETCH
}
