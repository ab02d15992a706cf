/*
 * Abstract base for a button's view data, wrapping the button's JSON view info. The
 * createButtonDataByViewInfo factory picks the single or double subclass using
 * DMViewUtils.isSingleButton. Subclasses own the actual view items, and the shared isSelected flag
 * lets them choose which item is current.
 */
package com.dianping.shield.dynamic.objects;

import com.dianping.shield.dynamic.items.DynamicModuleViewItem;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMViewUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicModuleButtonData implements Cloneable {
    /**
     * Defaults to false; only the double-button subclass reads it, to pick its current item.
     */
    boolean isSelected;
    JSONObject mViewItemInfo;

    public abstract IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier);

    public abstract DynamicModuleViewItem getCurrentViewItem();

    public abstract boolean isSingleButton();

    public abstract void setRecommendViewWidth(int width);

    public abstract void setRecommendViewHeight(int height);

    public abstract List<IDynamicModuleViewItem> diffViewItems();

    public static DynamicModuleButtonData createButtonDataByViewInfo(JSONObject viewItemInfo){
        if(DMViewUtils.isSingleButton(viewItemInfo)){
            return new DynamicModuleSingleButtonData(viewItemInfo);
        } else {
            return new DynamicModuleDoubleButtonData(viewItemInfo);
        }
    }

    /**
     * mViewItemInfo must be set before this is called. The context is copied through a toString
     * and re-parse, so adding "selected" leaves the original JSON untouched. For example, context
     * {"a":1} with selected=true injects {"a":1,"selected":true}. With no context, only
     * {"selected":...} is injected. On a JSONException, jsContextInject is left as it was.
     */
    public void setViewItemData(DynamicModuleViewItem viewItem, boolean selected){
        viewItem.getViewItemData().updateViewInfo(mViewItemInfo);
        try {
            JSONObject contextTemp = mViewItemInfo.optJSONObject("context");
            JSONObject context;
            if(contextTemp == null){
                context = new JSONObject();
            } else {
                context = new JSONObject(contextTemp.toString());
            }
            context.put("selected",selected);
            viewItem.getViewItemData().jsContextInject = context;
        } catch (JSONException e){
        }
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
