/*
 * Shows a bottom action sheet built from the page's arguments: an optional title, one row per
 * entry in "selections", and a separate cancel row. Rows go into the inflated layout's content
 * container in order, each followed by a 1-pixel gray divider. The dialog is created last and
 * stretched to the display width. Tapping a selection sends its zero-based index through
 * jsCallback and closes the sheet, while cancel closes it with no callback. The dialog field is
 * shared with the click listeners, which read it only when tapped, after showCustomerPhoneDialog
 * has assigned it.
 */
package com.dianping.base.web.js;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.DimensionUtils;
import com.meituan.android.paladin.Paladin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActionSheetJsHandler extends BaseJsHandler {
    private Context context;
    private LinearLayout content;
    /**
     * The sheet on screen. It is assigned near the end of showCustomerPhoneDialog and read by the
     * row and cancel listeners.
     */
    private Dialog dialog = null;

    static {
        Paladin.record("9a41a90a43b93789297ee24927bed062");
    }

    @Override
    public void exec() {
        // Without arguments no sheet is shown and the page gets no callback.
        if (jsBean().argsJson == null)
            return;

        context  = jsHost().getContext();
        showCustomerPhoneDialog(context);
    }
    public void showCustomerPhoneDialog(final Context context) {

        JSONObject jsonObject = jsBean().argsJson;

        String title = jsonObject.optString("title");
        String cancelButton = jsonObject.optString("cancelButton");
        // optJSONArray gives null when "selections" is missing or is not an array. In that case
        // only the title and the cancel row appear.
        JSONArray jsonArray = jsonObject.optJSONArray("selections");
        View view = LayoutInflater.from(context).inflate(Paladin.trace(R.layout.dialog_sheet), null,false);

        content = (LinearLayout) view.findViewById(R.id.content);

        // Top divider between the title area and the first row.
        TextView whiteLine = new TextView(context);
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        whiteLine.setLayoutParams(lineLayoutParams);
        whiteLine.setBackgroundColor(Color.GRAY);
        content.addView(whiteLine);

        // A missing or empty title hides the title view instead of leaving a blank line.
        if(TextUtils.isEmpty(title)) {
            ((TextView)view.findViewById(R.id.title)).setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(R.id.title)).setText(title);
        }

        if(jsonArray != null){
            for (int a = 0; a < jsonArray.length() ; a++) {
                try {
                    // An entry that throws JSONException is skipped, and later rows still report
                    // their own array position.
                    String item = jsonArray.getString(a);

                    final TextView textview = new TextView(context);
                    textview.setText(item);

                    // Rows are 50dp tall, converted to pixels for this context.
                    LinearLayout.LayoutParams itemlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dip2px(context,50));
                    textview.setLayoutParams(itemlp);
                    textview.setBackgroundColor(Color.WHITE);
                    textview.setGravity(Gravity.CENTER);
                    textview.setTextSize(18.f);
                    textview.setTextColor(Color.RED);
                    // This copies the loop counter for the listener. For example, the third
                    // selection reports selectedIndex 2.
                    final int index = a;
                    textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                JSONObject result = new JSONObject();
                                result.put("selectedIndex", index);
                                // The callback is sent before the dismiss, so the page gets the
                                // index even if closing the sheet throws.
                                jsCallback(result);
                                dialog.dismiss();
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                        }
                    });
                    content.addView(textview);
                    // A divider follows every row, including the last selection.
                    final TextView whiteLine1 = new TextView(context);
                    LinearLayout.LayoutParams lineLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    whiteLine1.setLayoutParams(lineLayoutParams1);
                    whiteLine1.setBackgroundColor(Color.GRAY);
                    content.addView(whiteLine1);

                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        TextView cancelTextview = new TextView(context);
        // The label comes straight from "cancelButton". When that key is missing, the row shows
        // empty text.
        cancelTextview.setText(cancelButton);

        LinearLayout.LayoutParams cancellp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dip2px(context,50));
        // A 10dp top margin separates the cancel row from the list above.
        cancellp.setMargins(0, DimensionUtils.dip2px(context,10),0,0);
        cancelTextview.setLayoutParams(cancellp);
        cancelTextview.setBackgroundColor(Color.WHITE);
        cancelTextview.setGravity(Gravity.CENTER);
        cancelTextview.setTextSize(18.f);
        cancelTextview.setTextColor(Color.BLACK);
        cancelTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        content.addView(cancelTextview);

        // The dialog is built only after all rows exist. The listeners read the field when tapped,
        // so they reach this instance.
        dialog  = new Dialog(context, R.style.DialogTheme_Pop);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // The window width is set to the full display width in pixels, and the gravity set above
        // keeps the sheet at the bottom.
        Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = d.getWidth();
        window.setAttributes(p);
        dialog.show();

    }

}
