/*
 * Button with a single view item used in every state, so isSelected never changes what
 * getCurrentViewItem returns. Unlike the double button, the constructor passes the JSON straight
 * to updateViewInfo without injecting a "selected" context. Size setters, diffing, identifier
 * lookup and cloning all act on that one item.
 */
package com.dianping.shield.dynamic.objects;

import com.dianping.shield.dynamic.items.DynamicModuleViewItem;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicModuleSingleButtonData extends DynamicModuleButtonData {
    public DynamicModuleViewItem viewItemForSolidStatus;

    public DynamicModuleSingleButtonData(JSONObject viewItemData){
        mViewItemInfo = viewItemData;
        viewItemForSolidStatus = new DynamicModuleViewItem();
        // Only the view info is set here; jsContextInject is not touched, unlike setViewItemData.
        viewItemForSolidStatus.getViewItemData().updateViewInfo(mViewItemInfo);
    }

    @Override
    public DynamicModuleViewItem getCurrentViewItem() {
        return viewItemForSolidStatus;
    }

    @Override
    public void setRecommendViewWidth(int width) {
        viewItemForSolidStatus.getViewItemData().width = width;
    }

    @Override
    public void setRecommendViewHeight(int height) {
        viewItemForSolidStatus.getViewItemData().height = height;
    }

    @Override
    public List<IDynamicModuleViewItem> diffViewItems() {
        List<IDynamicModuleViewItem> diffViewItems = new ArrayList<>();
        diffViewItems.add(viewItemForSolidStatus);
        return diffViewItems;
    }

    @Override
    public IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier) {
        if(viewItemForSolidStatus != null){
            if(identifier.equals(viewItemForSolidStatus.getViewItemData().viewInfo.optString("identifier"))){
                return viewItemForSolidStatus;
            }
        }

        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicModuleSingleButtonData copy = (DynamicModuleSingleButtonData) super.clone();
        if (viewItemForSolidStatus != null) {
            copy.viewItemForSolidStatus = (DynamicModuleViewItem) viewItemForSolidStatus.clone();
        }
        return copy;
    }

    @Override
    public boolean isSingleButton() {
        return true;
    }
}
