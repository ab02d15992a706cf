package com.dianping.shield.component.extensions.common

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.dianping.shield.node.cellnode.NodePath
import com.dianping.shield.node.useritem.ViewItem

class ComponentExtensionUtil {

    companion object {

        private const val COLOR_INVALID = -0x1

        // 安全地解析颜色字符串
        fun parseColor(colorStr: String): Int {
            // Empty or unparseable input returns COLOR_INVALID (-1). Parse exceptions are
            // swallowed and never thrown.
            var color = COLOR_INVALID
            if (!TextUtils.isEmpty(colorStr)) {
                try {
                    color = Color.parseColor(colorStr)
                } catch (e: Exception) {
                }
            }
            return color
        }

        /**
         * The view of a view item as its container painter paints it (made and bound with the
         * data and path given); null for no item or an item with no container painter.
         */
        fun getBandedViewFromViewItem(viewItem: ViewItem?, context: Context, parent: ViewGroup, nodePath: NodePath?, data: Any?, viewType: String?): View? {
            val painter = viewItem?.viewPaintingCallback ?: return null
            val holder = painter.createViewHolder(context, parent, viewType)
            painter.bindViewHolder(holder, data, nodePath)
            return holder.itemView
        }
    }
}
