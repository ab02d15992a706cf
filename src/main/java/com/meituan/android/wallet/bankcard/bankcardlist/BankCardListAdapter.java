/*
 * Fills each row of the card list as one TextView and picks the text by the item's type: a bound
 * BankCard, the AppendBankCard marker, or any other object such as a group's name.
 */
package com.meituan.android.wallet.bankcard.bankcardlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;
import com.meituan.android.wallet.bankcard.detail.BankCard;

/** The card list's rows: a group's name, a bound card (bank, kind, last digits), or the row that adds a card. */
public class BankCardListAdapter extends PayBaseAdapter<Object> {

    public BankCardListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // A recycled row is reused as it is, and the cast holds only while the item layout's root
        // is a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : getLayoutInflater().inflate(R.layout.wallet__bankcard_list_item, parent, false));
        if (item instanceof BankCard) {
            BankCard card = (BankCard) item;
            // The bank name, card kind and last digits fill the format string's slots in that
            // order.
            row.setText(getContext().getString(R.string.wallet__bankcard_list_item, card.getBankName(), card.getCardType(), card.getTailNo()));
        } else if (item instanceof AppendBankCard) {
            row.setText(R.string.wallet__bankcard_append);
        } else {
            // String.valueOf turns a null item into the text "null" instead of throwing.
            row.setText(String.valueOf(item));
        }
        return row;
    }
}
