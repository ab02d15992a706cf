/*
 * Bridges a web page's request for a date or time to a native DateTimePickerDialog. exec checks
 * the call's arguments and host, then builds the dialog from the argument JSON. The picked value
 * goes back through jsCallback only when the user confirms.
 */
package com.dianping.base.web.js;

import android.view.View;

import com.dianping.base.widget.DateTimePickerDialog;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.android.paladin.Paladin;

import org.json.JSONException;
import org.json.JSONObject;

public class DatePickerJsHandler extends BaseJsHandler {
    static {
        Paladin.record("52954dca5fb6c09b4fd01c113e84ad7d");
    }

    @Override
    public void exec() {
        // With no arguments the dialog has nothing to be set up from, and with no context it
        // cannot be built, so the call ends without any callback.
        if (jsBean().argsJson == null || jsHost().getContext() == null) {
            return;
        }
        // A dialog is not shown over an activity that is finishing, and the page gets no callback
        // in that case.
        if(jsHost().getActivity() != null && jsHost().getActivity().isFinishing()){
            return;
        }
        final DateTimePickerDialog dialog = new DateTimePickerDialog(jsHost().getContext());
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    // The reply is {"value": <dialog.getValue()>}. The negative button only
                    // dismisses, so a cancelled pick never answers the page.
                    String value = dialog.getValue();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("value", value);
                    jsCallback(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setData(
                jsBean().argsJson
        );
        dialog.show();
    }
}
