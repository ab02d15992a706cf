/*
 * Feeds a list of Option rows into a list view. Each row shows its factor name and a check box.
 * The box is ticked only for the row whose Display matches the one passed to setSelectedType, and
 * that call redraws the list.
 */
package com.meituan.android.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meituan.android.pay.R;
import com.meituan.android.pay.model.bean.Display;
import com.meituan.android.pay.model.bean.Option;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class OptionsAdapter extends PayBaseAdapter<Option> {

    private Display selectedType;

    public OptionsAdapter(List<Option> list, Context context) {
        // Copies the caller's list, so later changes to that list don't alter the adapter's rows.
        super(context, new ArrayList<Option>(list));
    }

    public void setSelectedType(Display selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = getLayoutInflater().inflate(
                    R.layout.mapy__identity_support_listview_item, viewGroup,
                    false);
        }

        Option option = getItem(i);

        Display display = option.getDisplay();
        ((TextView) view.findViewById(R.id.type)).setText(display
                .getFactorName());

        // This is an identity comparison, so only the very same Display instance gets ticked. Both
        // branches set the box because a recycled view keeps its last checked state.
        if(display == selectedType) {
            ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(true);
        } else {
            ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(false);
        }
        
        view.setTag(display);
        return view;
    }
}
