package com.dianping.gcmrnmodule.protocols;

/**
 * Marks a cell item that scrolls its children sideways (a scroll cell).
 */
public interface ScrollCellProtocol {
}
