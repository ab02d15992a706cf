package com.dianping.shield.node.useritem;

/**
 * An item that can tell whether its content changed: equal keys mean the same content (null: no
 * key, always treated as changed).
 */
public interface HashKeyProvider {
    Integer getHashKey();
}
