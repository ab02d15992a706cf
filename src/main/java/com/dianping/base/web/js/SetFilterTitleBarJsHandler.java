/*
 * Shows a list-filter dialog of choices sent by the page and reports which one the user picks.
 * exec turns each entry of the "actions" array into a DPObject holding text, selected and value.
 * showFilterTitleBar creates the dialog once per handler and refreshes its items and selection on
 * every call. exec calls back at once with no data after the dialog is set up, and each later pick
 * calls back again with the picked value.
 */
package com.dianping.base.web.js;

import com.dianping.archive.DPObject;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.base.widget.dialogfilter.FilterDialog;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.widget.dialogfilter.ListFilterDialog;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置标题栏区别上的筛选框
 */

public class SetFilterTitleBarJsHandler extends BaseJsHandler {
    /**
     * Empty object passed as the selected item when no action has selected equal to 1.
     */
    private static final DPObject DEFAULT_SORT;
    /**
     * Created on the first call whose host is a NovaTitansFragment, then reused by later calls on
     * this handler.
     */
    private ListFilterDialog mSortDialog;

    static {
        PaladinResources.register("6326cfa7b777f710370fcbfdfe873231");
        DEFAULT_SORT = new DPObject();
    }

    @Override
    public void exec() {
        final JSONArray actions = jsBean().argsJson.optJSONArray("actions");
        // A missing or empty "actions" array does nothing and sends no callback.
        if (actions != null && actions.length() >= 1) {
            final DPObject[] dpObjects = new DPObject[actions.length()];
            DPObject defaultSelected = null;
            for (int i = 0; i < actions.length(); i++) {
                try {
                    final JSONObject jsonObject = actions.getJSONObject(i);
                    DPObject.Editor builder = new DPObject().edit();
                    builder.putString("text", jsonObject.getString("text")); // 文案
                    // getInt throws when "selected" is missing or not a number, which takes the
                    // failure path below, as does a missing text or value.
                    builder.putInt("selected", jsonObject.getInt("selected"));// 是否为默认选中
                    builder.putString("value", jsonObject.getString("value"));// 值
                    dpObjects[i] = builder.build();
                    // If several entries are marked 1, the last one wins.
                    if (jsonObject.getInt("selected") == 1) {
                        defaultSelected = dpObjects[i];
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any malformed entry aborts the whole call: the page gets {"status":"false"},
                    // and no dialog is shown or changed.
                    JSONObject result = new JSONObject();
                    try {
                        result.put("status", "false");
                        jsCallback(result);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    return;
                }
            }
            showFilterTitleBar(dpObjects, defaultSelected);
            jsCallback();
        }
    }

    private void showFilterTitleBar(DPObject[] actions, DPObject selected) {
        // show() runs only here, on creation; later calls only replace the items and selection on
        // the existing dialog.
        if (mSortDialog == null && jsHost() instanceof NovaTitansFragment) {
            mSortDialog = new ListFilterDialog(((NovaTitansFragment) jsHost()).getActivity(), "sort_select");
            mSortDialog.setOnFilterListener(new FilterDialog.OnFilterListener() {
                @Override
                public void onFilter(FilterDialog dialog, Object selectedObject) {
                    // Sends the picked action's value string as {"value": ...} and closes the
                    // dialog.
                    callback(((DPObject) selectedObject).getString("value"));
                    dialog.dismiss();
                }
            });
            mSortDialog.show();
        }
        // When the host is not a NovaTitansFragment no dialog exists, so nothing is shown, but
        // exec still calls back without data.
        if (mSortDialog == null) {
            return;
        }
        mSortDialog.setItems(actions);
        mSortDialog.setSelectedItem(selected == null ? DEFAULT_SORT : selected);
    }

    private void callback(String value) {
        JSONObject result = new JSONObject();
        try {
            result.put("value", value);
            jsCallback(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
