/*
 * Base for objects that create a cell's view and bind data to it. They are obtained from the same
 * view-type factory registry as DynamicCellObject.
 */
package com.dianping.shield.dynamic.objects;

import android.content.Context;
import android.view.View;

import com.dianping.shield.dynamic.mapping.DynamicMappingRegistry;

import org.jetbrains.annotations.Nullable;

public abstract class DynamicViewObject {

    public static DynamicViewObject create(DynamicCellItem dynamicCellItem) {
        // A factory must be registered for the item's view type. The lookup result is used without
        // a null check, so a missing factory throws NullPointerException.
        DynamicViewObject viewObject = DynamicMappingRegistry.viewObjectFactories.get(dynamicCellItem.getViewType()).getViewObject();
        return viewObject;
    }

    /**
     * 创建view
     */
    public abstract View createView();

    /**
     * 传数据
     *
     * @param data    数据
     * @param context 上下文
     * @param item    对应的cell数据
     */
    public abstract void bindView(Object data, Context context, @Nullable DynamicCellItem item);

    /**
     * 传入数据
     */
    public abstract void bindData(Object data, DynamicCellItem context);
}
