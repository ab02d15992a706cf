/*
 * Carries a list of contextual actions plus an optional full-swipe flag for the first action.
 */
package com.dianping.shield.dynamic.model.extra

class ActionsConfigurationInfo (val actions:ArrayList<ContextualAction>) {
    // 设置第一个action是否拉取到全屏
    var performsFirstActionWithFullSwip: Boolean? = null
}
