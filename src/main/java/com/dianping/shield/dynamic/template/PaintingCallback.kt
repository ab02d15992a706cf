/*
 * Callback taking a module struct and a set of strings.
 */
package com.dianping.shield.dynamic.template

import com.dianping.shield.dynamic.items.DynamicModuleStruct

interface PaintingCallback {
  fun onPaintingFinish(moduleStruct: DynamicModuleStruct, needPaintingSet: Set<String>)
}
