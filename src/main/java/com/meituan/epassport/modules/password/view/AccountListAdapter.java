/*
 * Supplies rows to a list widget from a list of accounts, inflating one row per account that shows
 * its login and, when present, a label built from part_key. Recycled rows keep their ViewHolder2
 * in the view tag, so the findViewById lookups run only when a row is first inflated. setAccounts
 * only swaps the list reference and does not call notifyDataSetChanged, so callers must refresh
 * the widget themselves.
 */
package com.meituan.epassport.modules.password.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.modules.password.model.AccInfo;

import java.util.List;

@Deprecated
public class AccountListAdapter extends BaseAdapter {
    /**
     * Null until setAccounts is called; getCount reports zero rows in that case.
     */
    List<AccInfo.Account> accounts;

    static {
        PaladinResources.register("c8d30a15641716cd57aeea302a07b73b");
    }

    public void setAccounts(List<AccInfo.Account> accounts) {
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the account when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder2 = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(PaladinResources.resolve(R.layout.epassport_pass_word_account_item), parent, false);
            viewHolder2 = new ViewHolder2(convertView);
            convertView.setTag(viewHolder2);
        } else {
            // A recycled row already carries the ViewHolder2 that was stored in its tag when it
            // was first inflated.
            viewHolder2 = (ViewHolder2) convertView.getTag();
        }
        viewHolder2.accountText.setText(accounts.get(position).login);
        String key = accounts.get(position).part_key;
        // A null, empty or "0" part_key clears the label, so a recycled row never keeps the
        // previous account's text. Any other key, such as "12", is inserted into the
        // epassport_pw_acc_list format string.
        if (!TextUtils.isEmpty(key) && !"0".equals(key)) {
            viewHolder2.accountNum.setText(String.format(convertView.getContext().getString(R.string.epassport_pw_acc_list), key));
        } else {
            viewHolder2.accountNum.setText("");
        }
        return convertView;
    }

    private class ViewHolder2 {
        public TextView accountText;
        public TextView accountNum;

        public ViewHolder2(View root) {
            accountText = (TextView) root.findViewById(R.id.account_text);
            accountNum = (TextView) root.findViewById(R.id.account_num);
        }
    }
}
