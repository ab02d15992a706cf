/*
 * Builds each cash ticket row from one layout with three texts and picks their content by the
 * ticket's status. Status 0 is the "none usable" row showing the how-to-get words, status 4 is the
 * line before the unusable tickets, and any other status is a real ticket. The how-to-get link and
 * words come from setCashTicketUrlAndInfo and are shared by every status-0 row. A row drawn before
 * that call shows no text and takes no tap.
 */
package com.meituan.android.wallet.cashticket;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.cashier.base.utils.Strings;
import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;

/**
 * The cash tickets' rows: a ticket (value, name, rule, time limit), the row saying none is usable
 * (status 0, with the link telling how to get some), or the line before the unusable (status 4).
 */
public class WalletCashTicketListAdapter extends PayBaseAdapter<WalletCashTicket> {

    /**
     * Page opened when the status-0 row is tapped. If it is null or empty, that row stays
     * untappable and disabled.
     */
    private String howGetUrl;
    private String howGetInfo;

    public WalletCashTicketListAdapter(Context context) {
        super(context);
    }

    public void setCashTicketUrlAndInfo(String url, String info) {
        this.howGetUrl = url;
        this.howGetInfo = info;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : getLayoutInflater().inflate(R.layout.wallet__cash_ticket_item, parent, false);
        WalletCashTicket ticket = getItem(position);
        TextView value = (TextView) view.findViewById(R.id.value_text);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        TextView time = (TextView) view.findViewById(R.id.time_text);
        // A recycled view may still hold an earlier status-0 row's listener, so it is cleared
        // first. Without this, a plain ticket row would open the link.
        view.setOnClickListener(null);
        if (ticket.getStatus() == 0) {
            value.setText("");
            title.setText(howGetInfo);
            time.setText("");
            if (!TextUtils.isEmpty(howGetUrl)) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.openWithLinkedUrl(getContext(), howGetUrl);
                    }
                });
            }
        } else if (ticket.getStatus() == 4) {
            value.setText("");
            title.setText(R.string.wallet__cash_ticket_invalid);
            time.setText("");
        } else {
            // The value goes through the money format string, and the shared formatting helper
            // decides how the decimals show.
            value.setText(getContext().getString(R.string.wallet__text_money, Strings.getFormattedDoubleValueWithZero(ticket.getValue())));
            // The use rule is added after a space only when present. For example, name "Ten off"
            // with rule "over 50" gives "Ten off over 50", and an empty rule leaves just "Ten
            // off".
            title.setText(TextUtils.isEmpty(ticket.getUseRule()) ? ticket.getName() : ticket.getName() + " " + ticket.getUseRule());
            time.setText(ticket.getExpireTime());
        }
        // Only usable tickets (status 1) and a status-0 row with a link stay enabled. For example,
        // status 2 or 4 gives false, and so does status 0 when the URL is empty.
        view.setEnabled(ticket.getStatus() == 1 || (ticket.getStatus() == 0 && !TextUtils.isEmpty(howGetUrl)));
        return view;
    }
}
