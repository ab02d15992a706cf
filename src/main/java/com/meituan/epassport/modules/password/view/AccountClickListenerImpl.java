/*
 * Adapts the account list's OnAccountClickListener callback onto AccountInfoListFragment. A chosen
 * account is passed straight to the fragment's onAccountSelected. Instances are built only through
 * the static create factory.
 */
package com.meituan.epassport.modules.password.view;

import com.meituan.epassport.modules.password.model.AccInfo;

/**
 * 账号列表
 */
final class AccountClickListenerImpl implements AccountInfoListFragment.OnAccountClickListener {
    private final AccountInfoListFragment fragment;

    private AccountClickListenerImpl(AccountInfoListFragment fragment) {
        this.fragment = fragment;
    }

    public static AccountInfoListFragment.OnAccountClickListener create(AccountInfoListFragment fragment) {
        return new AccountClickListenerImpl(fragment);
    }

    @Override
    public void onClick(AccInfo.Account account) {
        fragment.onAccountSelected(account);
    }
}
