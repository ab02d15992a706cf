/*
 * Declares a one-method callback that is handed each new
 * ContainerPullToRefreshMode.DragRefreshStatus value.
 */
package com.dianping.shield.component.interfaces

import com.dianping.shield.component.widgets.container.ContainerPullToRefreshMode

interface DragRefreshStatusListener {
    //观察下拉刷新状态的变化
    fun onDragRefreshStatusChanged(status: ContainerPullToRefreshMode.DragRefreshStatus)
}
