/*
 * Adds no members; it only narrows ILubanChangeListener to this package's own listener type.
 */
package com.dianping.luban;

import dianping.com.nvlinker.stub.ILubanChangeListener;

public interface LubanChangeListener extends ILubanChangeListener {
}
