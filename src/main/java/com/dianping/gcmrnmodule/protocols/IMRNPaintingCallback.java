/*
 * Adds a parameterless update notification to the dynamic painting callback contract.
 */
package com.dianping.gcmrnmodule.protocols;

import com.dianping.shield.dynamic.protocols.IDynamicPaintingCallback;

public interface IMRNPaintingCallback extends IDynamicPaintingCallback {
    void update();
}
