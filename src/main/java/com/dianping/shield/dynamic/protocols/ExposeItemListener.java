/*
 * Callback for an exposed dynamic view item, receiving the item, its data and a JSON context.
 */
package com.dianping.shield.dynamic.protocols;

import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;

import org.json.JSONObject;

public interface ExposeItemListener {
    public void onItemExpose(IDynamicModuleViewItem viewItem, DynamicModuleViewItemData viewItemData, JSONObject context);

}
