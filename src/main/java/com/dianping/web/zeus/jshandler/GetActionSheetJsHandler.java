/*
 * Builds a bottom action sheet in code. It shows a title, one red row for each entry in
 * "selections" with 1-pixel gray lines between rows, and a black cancel row set 10dp below the
 * rest. Tapping a selection sends {"selectedIndex": i} and then dismisses; cancel only dismisses.
 * The sheet spans the display width and is shown only when argsJson is non-null.
 */
package com.dianping.web.zeus.jshandler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.utils.PXUtils;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActionSheetJsHandler extends BaseJsHandler {

    private Context context;
    /**
     * Assigned near the end of showCustomerPhoneDialog; the row listeners read this field when
     * clicked, after it has been set.
     */
    private Dialog dialog = null;
    /**
     * Container inside the inflated dialog_sheet layout into which the divider and all rows are
     * added in order.
     */
    private LinearLayout content;

    @Override
    public void exec() {
        if (jsBean().argsJson != null) {
            this.context = jsHost().getContext();
            showCustomerPhoneDialog(context);
        }
    }

    /**
     * Expects argsJson to carry a "selections" array. Without it, only the cancel row is shown.
     */
    public void showCustomerPhoneDialog(final Context context) {
        JSONObject argsJson = jsBean().argsJson;
        // A missing title or cancel label gives empty text, but the views are still shown.
        String mTitle = argsJson.optString("title");
        String cancleButton = argsJson.optString("cancelButton");
        JSONArray jsonArray = argsJson.optJSONArray("selections");

        LayoutInflater mInflater = LayoutInflater.from(context);

        View contentView = mInflater.inflate(R.layout.dialog_sheet, null, false);

        content = (LinearLayout) contentView.findViewById(R.id.content);

        // Divider placed above the first selection row.
        TextView line1 = new TextView(context);
        line1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line1.setBackgroundColor(Color.GRAY);
        content.addView(line1);

        final TextView title = (TextView) contentView.findViewById(R.id.title);
        title.setText(mTitle);

        // The null check is part of the loop condition, so a missing array produces no selection
        // rows.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

            try {
                // An entry that cannot be read as a string is skipped, but later rows keep their
                // own array index.
                String selections = jsonArray.getString(i);
                final TextView tv = new TextView(context);

                tv.setText(selections);

                // Each row is 50dp high, converted to pixels for this context.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PXUtils.dip2px(context,50));
                tv.setLayoutParams(linearParams);
                tv.setBackgroundColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(18);
                tv.setTextColor(Color.RED);
                // The listener captures this copy of i. Example: for selections ["Call","Copy"],
                // tapping "Copy" sends selectedIndex 1.
                final int finalI = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("selectedIndex", finalI);
                            jsCallback(json);

                            // The callback is sent before the sheet is dismissed.
                            dialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                content.addView(tv);


                TextView line = new TextView(context);
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundColor(Color.GRAY);
                content.addView(line);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        TextView textView = new TextView(context);
        textView.setText(cancleButton);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PXUtils.dip2px(context,50));
        // The 10dp top margin separates the cancel row from the selection rows.
        linearParams.setMargins(0,PXUtils.dip2px(context,10),0,0);
        textView.setLayoutParams(linearParams);
        textView.setBackgroundColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setTextColor(Color.BLACK);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        content.addView(textView);


        // The dialog is created only after every row exists; the listeners added above reach it
        // through the field.
        dialog = new Dialog(context, R.style.DialogTheme_Pop);

        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Width is set to the full display width so the sheet runs edge to edge at the bottom.
        p.width = d.getWidth();
        dialogWindow.setAttributes(p);
        dialog.show();
    }

}
