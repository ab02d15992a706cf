/*
 * Shows a picker dialog with one wheel per column and reports the chosen positions through a
 * callback. setup sets the title, builds the wheels from the argument's item arrays through
 * addWheel, and wires the two buttons. Cancel reports null. Confirm reads each wheel's current
 * item into JSON and dismisses the dialog: {"index": n} for a single column, or {"multiIndex":
 * [...]} for several. Wheels accumulate in mWheels, so setup is meant to run once per dialog.
 */
package com.dianping.picassocontroller.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.module.PickerModule;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickerViewDialog extends Dialog {
    static {
        b.a("c08e982126a3bf97c0f20941bb357895");
    }

    private final LinearLayout mWheelContainer;
    private final ArrayList<WheelView> mWheels = new ArrayList<WheelView>();

    public PickerViewDialog(Context context, int theme) {
        super(context, theme);
        // A fully transparent window background, so only the inflated layout draws.
        Drawable d = new ColorDrawable();
        d.setAlpha(0);
        getWindow().setBackgroundDrawable(d);
        setContentView(b.a(R.layout.pcs_dialog_picker));
        mWheelContainer = (LinearLayout) findViewById(R.id.layout_container);
    }

    public void setup(final PickerModule.PickerArgument argument, final PicassoCallback callback) {
        // Multi mode applies only when multiItems is non-empty; otherwise one wheel is built from
        // items.
        final boolean isMultiPicker = argument != null && argument.multiItems != null && argument.multiItems.length > 0;
        TextView tvTitle = (TextView) findViewById(R.id.tv_picker_title);
        tvTitle.setText(argument.title);
        View btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                callback.onComplete(null);
            }
        });

        View btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One slot per wheel, in the order the wheels were added.
                int[] index = new int[mWheels.size()];
                for (int i = 0; i < mWheels.size(); i++) {
                    index[i] = mWheels.get(i).getCurrentItem();
                }
                try {
                    JSONObject json = new JSONObject();
                    if (isMultiPicker) {
                        JSONArray arr = new JSONArray();
                        for (int i = 0; i < index.length; i++) {
                            arr.put(index[i]);
                        }
                        // Example: two wheels at 3 and 0 produce {"multiIndex":[3,0]}.
                        json.put("multiIndex", arr);
                    } else if (index.length > 0) {
                        json.put("index", index[0]);
                    }
                    callback.onComplete(json);
                } catch (Exception e) {
                    // ignore
                }
                // The dialog is dismissed whether or not building the JSON succeeded.
                dismiss();
            }
        });

        if (isMultiPicker) {
            for (int i = 0; i < argument.multiItems.length; i++) {
                WheelView wv = addWheel(new MyWheelAdapter(argument.multiItems[i]));
                // A preset index is applied only to columns that have one; any extra columns keep
                // the wheel's default item.
                if (argument.multiIndex != null && i < argument.multiIndex.length) {
                    wv.setCurrentItem(argument.multiIndex[i]);
                }
            }

        } else {
            WheelView wv = addWheel(new MyWheelAdapter(argument.items));
            wv.setCurrentItem(argument.index);
        }
    }


    private WheelView addWheel(WheelView.WheelAdapter adapter) {
        WheelView wv = new WheelView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 splits the container width equally among the wheels, each with 15 dp margins on
        // both sides.
        lp.weight = 1;
        lp.leftMargin = PicassoUtils.dip2px(getContext(), 15);
        lp.rightMargin = PicassoUtils.dip2px(getContext(), 15);
        mWheelContainer.addView(wv, lp);
        wv.setAdapter(adapter);
        mWheels.add(wv);
        return wv;
    }

    private class MyWheelAdapter implements WheelView.WheelAdapter {

        private final String[] mItems;

        private MyWheelAdapter(String[] items) {
            // A null array becomes empty, so the wheel reports a count of 0.
            mItems = items != null ? items : new String[]{};
        }

        @Override
        public int getItemsCount() {
            return mItems.length;
        }

        @Override
        public String getItem(int index) {
            return mItems[index];
        }

        @Override
        public int getMaximumLength() {
            return 0;
        }
    }
}
