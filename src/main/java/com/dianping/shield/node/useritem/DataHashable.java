package com.dianping.shield.node.useritem;

/**
 * Data that tells a hash of its content, so a row can tell whether what it shows has changed.
 */
public interface DataHashable {
    Integer dataHash();
}
