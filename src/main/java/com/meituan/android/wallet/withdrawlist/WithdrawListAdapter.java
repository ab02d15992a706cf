/*
 * Fills one list row per withdrawal, reusing recycled rows and setting each row's title, time,
 * amount and status texts from the WithDraw at that position.
 */
package com.meituan.android.wallet.withdrawlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;

/** The withdrawals' rows: what, when, the sum and how it stands. */
public class WithdrawListAdapter extends PayBaseAdapter<WithDraw> {

    public WithdrawListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has all four of its texts rewritten, so none from its earlier withdrawal
        // stays; a new row is inflated without attaching, as the list view attaches it.
        View view = convertView != null ? convertView
                : getLayoutInflater().inflate(R.layout.wallet__withdraw_list_item, parent, false);
        WithDraw withDraw = getItem(position);
        ((TextView) view.findViewById(R.id.title_text)).setText(withDraw.getTitle());
        ((TextView) view.findViewById(R.id.time_text)).setText(withDraw.getTime());
        ((TextView) view.findViewById(R.id.value_text)).setText(withDraw.getAmount());
        ((TextView) view.findViewById(R.id.status_text)).setText(withDraw.getStatus());
        return view;
    }
}
