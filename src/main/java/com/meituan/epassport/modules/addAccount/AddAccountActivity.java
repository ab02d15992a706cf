/*
 * Hosts the account login form used to add another account, and gives it a view state and an
 * AddAccountPresenter. onCreate sets up the layout, back button and title, builds the view state
 * from the theme, then attaches the fragment. A fragment already in the container, as after
 * recreation, is reused; otherwise a new one is created and added.
 */
package com.meituan.epassport.modules.addAccount;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.modules.login.model.AccountLoginViewState;
import com.meituan.epassport.modules.login.view.AccountLoginFragment;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.StringUtils;

@Deprecated
public class AddAccountActivity extends BaseActivity {
    private static final String ADD_ACCOUNT;
    private AccountLoginViewState mViewState;
    private AccountLoginFragment mAccountLoginFragment;

    static {
        PaladinResources.register("d9a457fd81cc68cc8d45d73a6918bcbe");
        // Resolved once, when the class loads, and passed as the first argument to every
        // AccountLoginFragment.newInstance call made here.
        ADD_ACCOUNT = StringUtils.getString(R.string.epassport_sub_edit_account_save);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(PaladinResources.resolveId(R.layout.epassport_acount_add), true);
        showBackButton();
        // 设置返回按钮图片
        setBackButtonImage(ThemeHolder.theme.getBackIcon());

        setToolbarTitle(getString(R.string.epassport_add_account));
        // Whether tenant input is kept follows the theme, while the waimai hint is always off on
        // this screen.
        mViewState = new AccountLoginViewState.Builder()
                .keepTenantInput(ThemeHolder.theme.isKeepTenantInput())
                .keepWaimaiHint(false)
                .build();
        showFragment();
    }

    private void showFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks up an existing fragment first, so a recreated activity reuses it instead of
        // stacking a second one in the container.
        mAccountLoginFragment = (AccountLoginFragment) fragmentManager.findFragmentById(R.id.add_fragment);
        if (mAccountLoginFragment == null) {
            mAccountLoginFragment = AccountLoginFragment.newInstance(ADD_ACCOUNT, null, 2);
        }

        // Both branches attach the view state and a new presenter bound to this activity; only a
        // fragment not yet added is committed, using commitAllowingStateLoss so the commit does
        // not throw after state has been saved.
        if (mAccountLoginFragment.isAdded()) {
            mAccountLoginFragment.onCreateViewStateHook(mViewState).onCreatePresenterHook(new AddAccountPresenter(mAccountLoginFragment, this));
        } else {
            mAccountLoginFragment.onCreateViewStateHook(mViewState).onCreatePresenterHook(new AddAccountPresenter(mAccountLoginFragment, this));
            fragmentManager.beginTransaction()
                    .add(R.id.add_fragment, mAccountLoginFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
