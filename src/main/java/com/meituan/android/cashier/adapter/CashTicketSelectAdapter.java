/*
 * Adapter for the cash ticket list: each row is a CheckedTextView with a radio mark and the
 * ticket's value after a ¥ sign. setChooseId redraws the list with the row at that position
 * ticked.
 */
package com.meituan.android.cashier.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.meituan.android.cashier.base.utils.Strings;
import com.meituan.android.cashier.model.bean.CashTicket;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;

/**
 * The cash tickets an order may use, one row each with its value; the chosen one (chooseId, -1 for
 * none) is ticked.
 */
public class CashTicketSelectAdapter extends PayBaseAdapter<CashTicket> {

    /**
     * This value is compared with row positions, not ticket ids; -1 matches no row.
     */
    private int chooseId = -1;

    public CashTicketSelectAdapter(Context context) {
        super(context);
    }

    public int getChooseId() {
        return chooseId;
    }

    public void setChooseId(int chooseId) {
        this.chooseId = chooseId;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : new CheckedTextView(getContext());
        if (row != convertView) {
            // Only new rows get the 15 dp padding and the radio mark, e.g. 30 px at density 2.0;
            // recycled rows keep theirs.
            int padding = (int) (15 * getContext().getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setCheckMarkDrawable(android.R.drawable.btn_radio);
        }
        row.setText("¥" + Strings.getFormattedDoubleValue(getItem(position).getValue()));
        row.setChecked(position == chooseId);
        return row;
    }
}
