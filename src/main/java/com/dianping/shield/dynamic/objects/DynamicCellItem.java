/*
 * Holds one dynamic cell's state: position and size numbers, a display limit, a load listener, and
 * fields copied out of a BaseViewInfo. setViewInfo copies those fields and builds a fresh
 * DynamicCellObject from the factory registered for the view type. updateViewInfo copies the same
 * fields but keeps the existing cell object. The data string also supplies the hash key.
 */
package com.dianping.shield.dynamic.objects;

import com.dianping.shield.dynamic.model.view.BaseViewInfo;
import com.dianping.shield.dynamic.protocols.DynamicBridge;
import com.dianping.shield.dynamic.protocols.DynamicItemListener;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.node.useritem.HashKeyProvider;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * cell数据集合，保存在一个模块中，模块中的cell自身能够提供cell数据
 */
public final class DynamicCellItem implements HashKeyProvider, Cloneable {
    public int offset = 0;
    public int height = 0;
    public int selectionStyle = DMConstant.SelectionStyle.NONE.value;
    //列表展示条数控制
    public int maxCount = Integer.MAX_VALUE;
    //事件监听器
    public DynamicItemListener itemListener;
    public JSONObject context;
    public String jsName;
    public String reuseId;
    public String data;
    public String identifier;
    public BaseViewInfo viewInfo;
    public DynamicBridge bridgeHandler;
    public int sectionIndex;
    public int rowIndex;
    private boolean loaded = false;
    public DynamicCellObject cellObject;

    /**
     * 获取当前的视图类型
     */
    public DMConstant.DynamicModuleViewType getViewType() {
        // A missing view type maps to index 0, the first enum constant. An index outside the
        // enum's range throws ArrayIndexOutOfBoundsException.
        int index = viewInfo.getViewType() != null ? viewInfo.getViewType().intValue() : 0;
        return DMConstant.DynamicModuleViewType.values()[index];
    }

    public void setViewInfo(BaseViewInfo viewInfo) {
        // viewInfo must be assigned before create, because create reads the view type through
        // getViewType, which uses this field.
        this.viewInfo = viewInfo;
        cellObject = DynamicCellObject.create(this);
        jsName = viewInfo.getJsName();
        data = viewInfo.getData();
        context = viewInfo.getContext();
        reuseId = viewInfo.getReuseid();
        identifier = viewInfo.getIdentifier();
    }

    /**
     * 更新viewInfo，不重新创建cellObject
     */
    public void updateViewInfo(BaseViewInfo viewInfo) {
        this.viewInfo = viewInfo;
        jsName = viewInfo.getJsName();
        data = viewInfo.getData();
        context = viewInfo.getContext();
        reuseId = viewInfo.getReuseid();
        identifier = viewInfo.getIdentifier();
    }

    public void notifyItemLoad() {
        // Fires at most once per item. With no listener, loaded stays false, so a later call made
        // after a listener is set still fires.
        if (!loaded && itemListener != null) {
            itemListener.onItemLoad(this);
            loaded = true;
        }
    }

    @Override
    public Object clone() {
        try {
            DynamicCellItem newItem = (DynamicCellItem) super.clone();
            if (newItem.cellObject != null) {
                // The copy gets its own cell object from DynamicCellObject.clone, which is itself
                // shallow. The loaded flag and every other field are copied as they are, and the
                // listener and bridge are shared.
                newItem.cellObject = (DynamicCellObject) cellObject.clone();
            }
            return newItem;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public Integer getHashKey() {
        // Equal data strings give equal keys, and null data gives no key.
        if (data != null) {
            return Integer.valueOf(data.hashCode());
        }
        return null;
    }
}
