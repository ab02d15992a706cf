/*
 * View click listener tied to one account when it is created, so each row needs its own instance.
 * A tap passes that stored account and the tapped view to the adapter's onItemClick.
 */
package com.meituan.epassport.modules.password.view;

import android.view.View;

import com.meituan.epassport.modules.password.model.AccInfo;

/**
 * 账号列表
 */
final class AccountItemClickListener implements View.OnClickListener {
    private final AccountInfoListFragment.AccountInfoAdapter itemListener;
    /**
     * Fixed for this listener's lifetime, so pointing a row at another account needs a new
     * listener from create.
     */
    private final AccInfo.Account account;

    private AccountItemClickListener(AccountInfoListFragment.AccountInfoAdapter itemListener, AccInfo.Account account) {
        this.itemListener = itemListener;
        this.account = account;
    }

    public static View.OnClickListener create(AccountInfoListFragment.AccountInfoAdapter itemListener, AccInfo.Account account) {
        return new AccountItemClickListener(itemListener, account);
    }

    @Override
    public void onClick(View v) {
        itemListener.onItemClick(account, v);
    }
}
