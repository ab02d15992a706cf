/*
 * Enumerations for where an arrow sits within a normal row and for the style of a context action.
 */
package com.dianping.shield.component.extensions.normal

class NormalConstant {
    enum class ArrowPositionType {

        CellCenter,

        // 按照NormalView的content内容居中
        ContentCenter,

        // 布局在顶部
        ContentTop,

        // 布局在底部
        ContentBottom
    }

    enum class ContextActionStyle {

        Normal,

        Destructive
    }
}
