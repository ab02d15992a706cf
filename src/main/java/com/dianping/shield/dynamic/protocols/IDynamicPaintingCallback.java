package com.dianping.shield.dynamic.protocols;

import com.dianping.shield.dynamic.model.DiffableInfo;

/**
 * The callback through which a dynamic module's host is told to paint the module's info (a
 * Picasso page host, an MRN module host); each kind of host adds its own hooks.
 */
public interface IDynamicPaintingCallback<T extends DiffableInfo> {
}
