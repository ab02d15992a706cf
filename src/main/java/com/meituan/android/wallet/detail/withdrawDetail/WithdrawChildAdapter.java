/*
 * Draws each part of a withdrawal: its title and sum, and below them its steps joined into one
 * text. The steps show only while the part's folded flag is false. This adapter only reads the
 * flag, so the list must be refreshed after the flag changes.
 */
package com.meituan.android.wallet.detail.withdrawDetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;

/** A withdrawal's parts: each its title and sum, and, unfolded, its steps. */
public class WithdrawChildAdapter extends PayBaseAdapter<WithdrawChildTask> {

    public WithdrawChildAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : getLayoutInflater().inflate(R.layout.wallet__withdraw_child_item, parent, false);
        WithdrawChildTask task = getItem(position);
        ((TextView) view.findViewById(R.id.title_text)).setText(task.getTitle());
        ((TextView) view.findViewById(R.id.value_text)).setText(task.getValue());
        TextView steps = (TextView) view.findViewById(R.id.msg_text);
        StringBuilder text = new StringBuilder();
        if (task.getNodeInfo() != null) {
            for (WithdrawProcess step : task.getNodeInfo()) {
                // A newline goes before every step except the first, and a missing status adds
                // nothing after the name's space. For example, "Applied"/"done" then "Paid"/null
                // gives "Applied done\nPaid ".
                text.append(text.length() == 0 ? "" : "\n").append(step.getNodeText()).append(' ')
                        .append(step.getNodeStatus() == null ? "" : step.getNodeStatus());
            }
        }
        steps.setText(text);
        // GONE rather than INVISIBLE, so a folded part takes no room in the list.
        steps.setVisibility(task.isFolded() ? View.GONE : View.VISIBLE);
        return view;
    }
}
