/*
 * Adapts a plain View.OnClickListener to the ViewClickCallback interface, passing on only the
 * clicked view and dropping the position and cell node.
 */
package com.dianping.shield.node.processor.legacy

import android.view.View
import com.dianping.shield.node.cellnode.CellNodeInfo
import com.dianping.shield.node.itemcallbacks.ViewClickCallback

class ClickListenerCallback(private val clickListener: View.OnClickListener) :
    ViewClickCallback {
    override fun onViewClicked(view: View, position: Any?, cellNode: CellNodeInfo?) {
        clickListener.onClick(view)
    }
}
