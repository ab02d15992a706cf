/*
 * Button with two view items, one for the normal state and one for the selected state. Both are
 * filled from the same JSON view info but carry "selected" false or true in their injected
 * context. getCurrentViewItem follows isSelected, the size setters keep both items the same size,
 * and diffViewItems hands both out so both stay up to date.
 */
package com.dianping.shield.dynamic.objects;

import com.dianping.shield.dynamic.items.DynamicModuleViewItem;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicModuleDoubleButtonData extends DynamicModuleButtonData {
    public DynamicModuleViewItem viewItemForNormalStatus;
    public DynamicModuleViewItem viewItemForSelectedStatus;

    /**
     * mViewItemInfo is assigned first because setViewItemData reads it.
     */
    public DynamicModuleDoubleButtonData(JSONObject viewItemData){
        mViewItemInfo = viewItemData;
        viewItemForNormalStatus = new DynamicModuleViewItem();
        viewItemForSelectedStatus = new DynamicModuleViewItem();
        setViewItemData(viewItemForNormalStatus,false);
        setViewItemData(viewItemForSelectedStatus,true);
    }

    @Override
    public DynamicModuleViewItem getCurrentViewItem() {
        if(isSelected){
            return viewItemForSelectedStatus;
        } else {
            return viewItemForNormalStatus;
        }
    }

    @Override
    public void setRecommendViewWidth(int width) {
        viewItemForNormalStatus.getViewItemData().width = width;
        viewItemForSelectedStatus.getViewItemData().width = width;
    }

    @Override
    public void setRecommendViewHeight(int height) {
        viewItemForNormalStatus.getViewItemData().height = height;
        viewItemForSelectedStatus.getViewItemData().height = height;
    }

    @Override
    public List<IDynamicModuleViewItem> diffViewItems() {
        List<IDynamicModuleViewItem> diffViewItems = new ArrayList<>();
        diffViewItems.add(viewItemForNormalStatus);
        diffViewItems.add(viewItemForSelectedStatus);
        return diffViewItems;
    }

    @Override
    public IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier) {
        if(viewItemForNormalStatus != null){
            if(identifier.equals(viewItemForNormalStatus.getViewItemData().viewInfo.optString("identifier"))){
                return viewItemForNormalStatus;
            }
        }

        if(viewItemForSelectedStatus != null){
            if(identifier.equals(viewItemForSelectedStatus.getViewItemData().viewInfo.optString("identifier"))){
                return viewItemForSelectedStatus;
            }
        }

        return null;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicModuleDoubleButtonData copy = (DynamicModuleDoubleButtonData) super.clone();
        if (viewItemForNormalStatus != null) {
            copy.viewItemForNormalStatus = (DynamicModuleViewItem) viewItemForNormalStatus.clone();
        }
        if (viewItemForSelectedStatus != null) {
            copy.viewItemForSelectedStatus = (DynamicModuleViewItem) viewItemForSelectedStatus.clone();
        }
        return copy;
    }

    @Override
    public boolean isSingleButton() {
        return false;
    }
}
