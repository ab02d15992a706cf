/*
 * Shows a bottom sheet inflated from dialog_delete_sheet with two tappable views. sheet_cancle
 * sends {"type":"0"} and sheet_delete sends {"type":"1"}, both as strings, and each then dismisses
 * the sheet. argsJson only needs to be non-null; its content is not read.
 */
package com.dianping.web.zeus.jshandler;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeleteSheetJsHandler extends BaseJsHandler {

    private Context context;
    private Dialog dialog = null;

    @Override
    public void exec() {
        if (jsBean().argsJson != null) {
            this.context = jsHost().getContext();
            showCustomerPhoneDialog(context);
        }
    }

    public void showCustomerPhoneDialog(final Context context) {


        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_delete_sheet, null, false);
        // The dialog is created before the listeners are set, and they read the field when
        // clicked.
        dialog = new Dialog(context, R.style.DialogTheme_Pop);
        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Example: a 1080-pixel-wide display gives a 1030-pixel sheet.
        p.width = d.getWidth() - 50;
        dialogWindow.setAttributes(p);


        TextView cancle = (TextView) contentView.findViewById(R.id.sheet_cancle);
        cancle.setClickable(true);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "0");
                    jsCallback(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissal happens even when building the JSON fails, though the page then gets
                // no reply.
                dialog.dismiss();
            }
        });

        TextView customer_phone_number = (TextView) contentView.findViewById(R.id.sheet_delete);
        customer_phone_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "1");
                    jsCallback(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
