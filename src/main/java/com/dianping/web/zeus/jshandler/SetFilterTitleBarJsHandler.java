/*
 * Turns the page's "actions" array into DPObject items, shows them in a ListFilterDialog and
 * returns the chosen item's "value". exec copies each entry's text, selected and value fields; an
 * entry missing any of them stops everything with "status":"false" and no dialog.
 * showFilterTitleBar creates and shows the dialog only once, and only for a MerchantZeusFragment
 * host; later calls just replace its items and selection. Choosing an item calls back with its
 * value and dismisses the dialog.
 */
package com.dianping.web.zeus.jshandler;

import com.dianping.archive.DPObject;
import com.dianping.web.zeus.component.MerchantZeusFragment;
import com.dianping.widget.dialogfilter.FilterDialog;
import com.dianping.widget.dialogfilter.ListFilterDialog;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetFilterTitleBarJsHandler extends BaseJsHandler {

    private ListFilterDialog mSortDialog;

    /**
     * A shared empty object used as the selection when no entry is marked selected.
     */
    private final static DPObject DEFAULT_SORT = new DPObject();

    @Override
    public void exec() {
        DPObject  selected = null;
        JSONArray listItems = jsBean().argsJson.optJSONArray("actions");
        // A missing or empty array returns without any callback.
        if (listItems == null || listItems.length() < 1) {
            return;
        }
        DPObject[] items = new DPObject[listItems.length()];
        for(int i = 0; i < listItems.length(); i++) {
            try {
                JSONObject object = listItems.getJSONObject(i);
                DPObject.Editor dpObjectEdit = new DPObject().edit();
                dpObjectEdit.putString("text", object.getString("text"));
                dpObjectEdit.putInt("selected", object.getInt("selected"));
                dpObjectEdit.putString("value", object.getString("value"));
                items[i] =dpObjectEdit.generate();
                // Only selected == 1 marks an item. If several are marked, the last one wins, so
                // flags 0, 1, 1 select the third item.
                if(object.getInt("selected") == 1){
                    selected = items[i];
                }
            } catch (JSONException e) {
                // getString and getInt throw when a key is missing or cannot be converted; the
                // items built so far are discarded.
                e.printStackTrace();
                JSONObject json = new JSONObject();
                try {
                    json.put("status", "false");
                    jsCallback(json);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return;
            }
        }

        showFilterTitleBar(items,selected);
        // The empty callback is sent whether or not a dialog exists for this host.
        jsCallback();
    }

    private void showFilterTitleBar(DPObject[] items,DPObject selected) {
        if (mSortDialog == null && jsHost() instanceof MerchantZeusFragment) {
            mSortDialog = new ListFilterDialog(((MerchantZeusFragment)jsHost()).getActivity(), "sort_select");
            mSortDialog.setOnFilterListener(new FilterDialog.OnFilterListener() {

                @Override
                public void onFilter(FilterDialog dlg, Object selectedItem) {
                    // The dialog hands back one of the DPObject items set below, and its "value"
                    // string is returned to the page.
                    callback(((DPObject) selectedItem).getString("value"));
                    dlg.dismiss();
                }
            });

            // The dialog is shown before its first items are set; the setItems and setSelectedItem
            // calls below fill it on this and every later call.
            mSortDialog.show();
        }

        // Only fragment hosts get a dialog
        if (mSortDialog == null) {
            return;
        }

        mSortDialog.setItems(items);
        mSortDialog.setSelectedItem(selected == null ? DEFAULT_SORT : selected);
    }

    private void callback(String value) {
        JSONObject json = new JSONObject();
        try {
            json.put("value", value);
            jsCallback(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
