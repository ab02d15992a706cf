/*
 * Holds up to four background and mask items for a page, one for each JSON key.
 * computingAndGetDiffCellItems creates an item the first time its key appears, with its initial
 * view info. It then diffs every existing item against the current JSON and gathers the items that
 * need recomputing in a fixed order: page background, page mask, background, mask.
 */
package com.dianping.shield.dynamic.items;

import com.dianping.shield.dynamic.fragments.DynamicModulesFragment;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicModulePageItem {
    public DynamicModulePageBgMaskViewItem bgViewItem;
    public DynamicModulePageBgMaskViewItem maskViewItem;
    public DynamicModulePageBgMaskViewItem pageBgViewItem;
    public DynamicModulePageBgMaskViewItem pageMaskViewItem;


    private DynamicModulesFragment mDynamicModulesFragment;

    public DynamicModulePageItem(DynamicModulesFragment dynamicModulesFragment) {
        this.mDynamicModulesFragment = dynamicModulesFragment;
    }


    //用以diff并更新各背景及蒙层item，返回需要重新计算的item
    public List<IDynamicModuleViewItem> computingAndGetDiffCellItems(JSONObject viewInfoJsonObj){
        List<IDynamicModuleViewItem> updateCellItems = new ArrayList<>();

        // An item created here gets its view info now and is diffed below in the same call.
        if (viewInfoJsonObj.has("pageBackgroundViewInfo")) {
            if (pageBgViewItem==null) {
                pageBgViewItem = new DynamicModulePageBgMaskViewItem(mDynamicModulesFragment);
                pageBgViewItem.setViewInfo(viewInfoJsonObj.optJSONObject("pageBackgroundViewInfo"));
            }
        }

        if (viewInfoJsonObj.has("pageMaskViewInfo")) {
            if (pageMaskViewItem==null) {
                pageMaskViewItem = new DynamicModulePageBgMaskViewItem(mDynamicModulesFragment);
                pageMaskViewItem.setViewInfo(viewInfoJsonObj.optJSONObject("pageMaskViewInfo"));
            }
        }

        if (viewInfoJsonObj.has("backgroundViewInfo")) {
            if (bgViewItem==null) {
                bgViewItem = new DynamicModulePageBgMaskViewItem(mDynamicModulesFragment);
                bgViewItem.setViewInfo(viewInfoJsonObj.optJSONObject("backgroundViewInfo"));
            }
        }

        if (viewInfoJsonObj.has("maskViewInfo")) {
            if (maskViewItem==null) {
                maskViewItem = new DynamicModulePageBgMaskViewItem(mDynamicModulesFragment);
                maskViewItem.setViewInfo(viewInfoJsonObj.optJSONObject("maskViewInfo"));
            }
        }

        // Items stay once created. If a key later disappears, optJSONObject gives null and that
        // item's diff returns an empty list, so the item is kept but not recomputed.
        if (pageBgViewItem!=null) {
            updateCellItems.addAll(pageBgViewItem.updateItemAndGetDiffViewItems(viewInfoJsonObj.optJSONObject("pageBackgroundViewInfo")));
        }
        if (pageMaskViewItem!=null) {
            updateCellItems.addAll(pageMaskViewItem.updateItemAndGetDiffViewItems(viewInfoJsonObj.optJSONObject("pageMaskViewInfo")));
        }
        if (bgViewItem!=null) {
            updateCellItems.addAll(bgViewItem.updateItemAndGetDiffViewItems(viewInfoJsonObj.optJSONObject("backgroundViewInfo")));
        }
        if (maskViewItem!=null) {
            updateCellItems.addAll(maskViewItem.updateItemAndGetDiffViewItems(viewInfoJsonObj.optJSONObject("maskViewInfo")));
        }

        return updateCellItems;
    }



}
