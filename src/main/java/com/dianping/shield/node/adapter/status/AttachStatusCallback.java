package com.dianping.shield.node.adapter.status;

/**
 * The page's side of a container's status watch, handed to the container's manager with its items
 * (ExtensionItem.bindStatusView); no caller reads a member of it.
 */
public interface AttachStatusCallback {
}
