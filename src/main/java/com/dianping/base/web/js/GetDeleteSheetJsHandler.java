/*
 * Shows a bottom sheet with delete and cancel choices and reports the choice to the page. exec
 * gives up silently when the call has no arguments. Otherwise the dialog is inflated from a
 * layout, pinned to the bottom of the screen and sized just under the display width. Each choice
 * sends its type string through jsCallback and then dismisses the shared dialog field.
 */
package com.dianping.base.web.js;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.webbase.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeleteSheetJsHandler extends BaseJsHandler{
    private Context context;
    /**
     * Replaced by each showCustomerPhoneDialog call, and the click listeners dismiss whatever
     * dialog it holds when the click happens.
     */
    private Dialog dialog = null;

    @Override
    public void exec() {
        if (jsBean().argsJson == null) {
            return;
        }
        context = jsHost().getContext();
        showCustomerPhoneDialog(context);
    }

    public void showCustomerPhoneDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_delete_sheet, null, false);
        dialog = new Dialog(context, R.style.DialogTheme_Pop);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 把 Dialog 设置在底部
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is in pixels, so on a 1080-pixel display the sheet is 1030 wide, which leaves
        // a small margin.
        lp.width = display.getWidth() - 50;
        dialogWindow.setAttributes(lp);

        TextView cancle = (TextView) contentView.findViewById(R.id.sheet_cancle);
        cancle.setClickable(true);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Cancel reports type "0". Closing the sheet any other way sends no callback,
				// because only the two text views have listeners.
				JSONObject json = new JSONObject();
				try {
					json.put("type", "0");
					jsCallback(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                dialog.dismiss();
            }
        });
        TextView customer_phone_number = (TextView) contentView.findViewById(R.id.sheet_delete);
        customer_phone_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The delete choice reports type "1".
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
