/*
 * Base for cell objects that hold a cell's data and report its size and span. Instances come from
 * the factory registered in DynamicMappingRegistry for an item's view type. clone gives the
 * shallow copy used when a DynamicCellItem is cloned.
 */
package com.dianping.shield.dynamic.objects;

import com.dianping.shield.dynamic.mapping.DynamicMappingRegistry;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.cellnode.AttachStatus;

/**
 * 创建基础cell，管理数据接收，并能够将自身clone
 */
public abstract class DynamicCellObject implements Cloneable {
    public static DynamicCellObject create(DynamicCellItem cellItem) {
        // Returns null when no factory is registered for the item's view type; the registry map is
        // looked up twice.
        DynamicCellObject dynamicCellObject = DynamicMappingRegistry.viewObjectFactories.get(cellItem.getViewType()) != null ?
                DynamicMappingRegistry.viewObjectFactories.get(cellItem.getViewType()).getCellObject() : null;
        return dynamicCellObject;
    }

    /**
     * 传入数据
     */
    public abstract void setData(Object data);

    /**
     * 获取数据
     */
    public abstract Object getData();

    public abstract int getSize();

    /**
     * 一个cell所占用的空间
     */
    public abstract int getSpan();

    /**
     * clone cell，浅拷贝
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Does nothing by default; subclasses may override it to react to attach status and scroll
     * direction changes.
     */
    public void onAttachStatusChanged(AttachStatus status, ScrollDirection scrollDirection) {
    }


}
