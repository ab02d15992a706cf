/*
 * Binds Balance entries to rows of the balance history list and reuses row views through a
 * ViewHolder stored as the view tag. Each row shows the business name, the balance after a fixed
 * label, the time cut before its last colon, and the credit in/out amount coloured by the entry's
 * rank.
 */
package com.meituan.android.wallet.balancelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;

public class BalanceListAdapter extends PayBaseAdapter<Balance> {
    /**
     * Rank values handled by getColor; any other rank falls through to orange.
     */
    private final int BLACK = 2;
    private final int GREEN = 1;
    public BalanceListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.wallet__balance_list_item,  null);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.balance = (TextView) convertView.findViewById(R.id.balance);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.income = (TextView) convertView.findViewById(R.id.income);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Balance balance = getItem(position);
        if (balance == null) return null;

        holder.type.setText(balance.getBusiness());
        holder.balance.setText(getContext().getString(R.string.wallet__balance_list_balance) +  balance.getBalance());
        // Everything from the final colon on is dropped, so a time such as 10:30:15 shows as
        // 10:30. A time with no colon is shown unchanged.
        if (balance.getTime().lastIndexOf(":") != -1) {
            holder.time.setText(balance.getTime().substring(0, balance.getTime().lastIndexOf(":")));//日期转换
        } else {
            holder.time.setText(balance.getTime());//日期转换
        }
        // An empty creditInOut leaves the text a recycled row already had, while the colour below
        // is still set from this entry.
        if ( !TextUtils.isEmpty(balance.getCreditInOut())) {
            holder.income.setText(balance.getCreditInOut());
        }
        holder.income.setTextColor(getColor(balance.getRank()));

        return convertView;
    }
    /**
     * Maps a rank to a colour resource. Rank 2 gives the plain value colour, 1 gives the green
     * highlight, and any other value gives orange.
     */
    public int getColor(int colorType) {
        int color;
        switch (colorType) {
            case BLACK:
                color = getContext().getResources().getColor(R.color.wallet__common_detail_item_value);
                break;
            case GREEN:
                color = getContext().getResources().getColor(R.color.wallet__common_detail_item_highlight_green);
                break;
            default:
                color = getContext().getResources().getColor(R.color.wallet__common_detail_item_highlight_orange);
                break;
        }
        return color;
    }
    private class ViewHolder {
        TextView type;
        TextView balance;
        TextView time;
        TextView income;
    }
}
