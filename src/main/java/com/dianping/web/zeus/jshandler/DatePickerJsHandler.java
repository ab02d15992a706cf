/*
 * Opens a date/time picker configured from argsJson through setData. Confirming dismisses the
 * picker and sends its value as {"value": ...}; cancelling only dismisses and sends nothing. When
 * argsJson is null, no picker is shown and the page gets no reply.
 */
package com.dianping.web.zeus.jshandler;

import android.view.View;

import com.dianping.widget.DateTimePickerDialog;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DatePickerJsHandler extends BaseJsHandler {

    @Override
    public void exec() {

        if (jsBean().argsJson != null) {
            final DateTimePickerDialog dialog = new DateTimePickerDialog(jsHost().getContext());
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The value is still read from the dialog object after it is dismissed.
                        dialog.dismiss();
                        String datetime = dialog.getValue();
                        JSONObject json = new JSONObject();
                        json.put("value", datetime);
                        jsCallback(json);

                    } catch (JSONException e) {
                        // If building the JSON fails, the page gets no reply.
                        e.printStackTrace();

                    }
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setData(jsBean().argsJson);
            dialog.show();
        }

    }

}
