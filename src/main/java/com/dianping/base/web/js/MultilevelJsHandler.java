/*
 * Shows a cascading picker over the page's "options" tree with "values" preselected, and returns
 * the chosen values when the user confirms. Nothing is shown and no callback is made when
 * "options" is missing or empty. Cancelling only dismisses, so the page gets no reply.
 */
package com.dianping.base.web.js;

import android.view.View;

import com.dianping.base.web.ui.CascadePickerDialog;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家端，多级联动列表选择
 */
public class MultilevelJsHandler extends BaseJsHandler {
    /**
     * Kept in a field so the button listeners, created before the dialog exists, can dismiss it
     * and read its selection.
     */
    private CascadePickerDialog dialog;

    static {
        com.meituan.android.paladin.b.a("8d9afce0cb5f859ff6df523a3bcba7e8");
    }

    @Override
    public void exec() {
        JSONArray options = jsBean().argsJson.optJSONArray("options");
        JSONArray values = jsBean().argsJson.optJSONArray("values");
        if(options != null && options.length() > 0){
            dialog = new CascadePickerDialog(jsHost().getContext());
            dialog.setConfirmButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // The result has the form {"value": [...]} with the array as the picker
                        // returns it; a JSONException drops the callback silently.
                        JSONArray array = dialog.getSelectedValues();
                        JSONObject result = new JSONObject();
                        result.put("value",array);
                        jsCallback(result);
                    } catch (JSONException ignored) {

                    }
                }
            }).setCancelButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setData(options, values);
            dialog.show();
        }

    }
}
