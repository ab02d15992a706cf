/*
 * Shows a list of accounts, with each row giving the account's login and, when present, its
 * formatted part_key. Rows are reused through an AccHolder kept in the view's tag, so the child
 * views are looked up once per inflated row. setData only swaps the list; the list redraws only
 * after the caller notifies it.
 */
package com.meituan.epassport.modules.password.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.modules.password.model.AccInfo;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
    static {
        b.a("c8d30a15641716cd57aeea302a07b73b");
    }

    /**
     * Holds the reference passed to setData; null counts as an empty list.
     */
    List<AccInfo.Account> mAccounts;

    public void setData(List<AccInfo.Account> accounts) {
        mAccounts = accounts;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be attached before any data arrives.
        return (mAccounts == null) ? 0 : mAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable once setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(b.a(R.layout.epassport_pass_word_account_item),
                            parent, false);
            // The holder is stored only on new views; a reused convertView already carries one, so
            // the cast below depends on this.
            convertView.setTag(new AccHolder(convertView));
        }
        AccHolder holder = (AccHolder) convertView.getTag();
        holder.accountText.setText(mAccounts.get(position).login);
        String part_key = mAccounts.get(position).part_key;
        // An empty or "0" part_key clears the number view's text.
        if (!TextUtils.isEmpty(part_key) && !"0".equals(part_key)) {
            // A part_key such as "12345" is put into the epassport_pw_acc_list format string.
            holder.accountNum.setText(String.format(
                    convertView.getContext().getString(R.string.epassport_pw_acc_list), part_key
            ));
        } else {
            holder.accountNum.setText("");
        }
        return convertView;
    }

    private class AccHolder {
        public TextView accountText;
        public TextView accountNum;

        public AccHolder(View view) {
            accountText = view.findViewById(R.id.account_text);
            accountNum = view.findViewById(R.id.account_num);
        }
    }
}
