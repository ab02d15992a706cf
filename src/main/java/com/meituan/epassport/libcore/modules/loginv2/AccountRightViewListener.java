/*
 * Bridges a DropDownHelper selection to the account login fragment: each selected item is passed
 * unchanged to onAccountSelected.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import com.meituan.epassport.libcore.ui.DropDownHelper;

final class AccountRightViewListener implements DropDownHelper.OnSelectListener {
    private final EPassportAccountLoginFragmentV2 fragment;

    private AccountRightViewListener(EPassportAccountLoginFragmentV2 fragment) {
        this.fragment = fragment;
    }

    /**
     * The factory is the only way to build one, since the constructor is private; the listener
     * keeps the given fragment for its whole life.
     */
    public static DropDownHelper.OnSelectListener create(EPassportAccountLoginFragmentV2 fragment) {
        return new AccountRightViewListener(fragment);
    }

    @Override
    public void onSelect(Object accountRight) {
        fragment.onAccountSelected(accountRight);
    }
}
