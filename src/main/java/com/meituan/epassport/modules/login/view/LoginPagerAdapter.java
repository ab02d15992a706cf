/*
 * Pager adapter that turns the theme's login type into login pages. ACCOUNT and MOBILE give one
 * page, while ACCOUNT_MOBILE and MOBILE_ACCOUNT give two, in the order their names state. getItem
 * builds each page with the current button text, click listener and behavior. It keeps the newest
 * account and mobile fragments so a later setLoginBtnClickListener can reach them. instantiateItem
 * also hands the listener to pages the state adapter restores without calling getItem.
 */
package com.meituan.epassport.modules.login.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.SpannableString;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.StringUtils;

import java.util.ArrayList;

/**
 * 登录页面的FragmentViewPager
 */
@Deprecated
public class LoginPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Static, so every instance shares it and the most recently built adapter decides its
     * contents. It is filled only for the two-page types, which are the only types whose hosts
     * here bind tabs to titles.
     */
    private static String[] pageTitles;
    /**
     * Pages currently instantiated: added in instantiateItem and removed in destroyItem.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Updated by setPrimaryItem to the page the pager is currently showing.
     */
    private Fragment primaryFragment;
    private MobileLoginFragment mobileFragment;
    private AccountLoginFragment accountFragment;
    private String commitBtnTxt;
    private EPassportSDK.LoginBtnClickListener loginBtnClickListener;
    private int userBehavior = 0;

    private Context context;

    static {
        PaladinResources.register("49af29a7c760f391fa97983b1f0f2dc8");
    }

    public LoginPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

        // Titles follow page order, matching getItem: for ACCOUNT_MOBILE position 0 is the account
        // title, and for MOBILE_ACCOUNT it is the SMS title.
        EPassportTheme.LoginType type = ThemeHolder.theme.getLoginType();
        if (type == EPassportTheme.LoginType.ACCOUNT_MOBILE) {
            pageTitles = new String[]{StringUtils.getString(R.string.epassport_login_use_account_and_password),
                StringUtils.getString(R.string.epassport_login_use_sms_validate)};
        } else if (type == EPassportTheme.LoginType.MOBILE_ACCOUNT) {
            pageTitles = new String[]{StringUtils.getString(R.string.epassport_login_use_sms_validate),
                StringUtils.getString(R.string.epassport_login_use_account_and_password)};
        }

        // getCount reads the theme here, giving an initial capacity of 1 or 2 (or 0 for other
        // types).
        fragments = new ArrayList<>(getCount());
    }


    public void setUserBehavior(int userBehavior) {
        this.userBehavior = userBehavior;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page is cast to BaseLoginFragment so the listener can be handed to it when one has
        // been set, including pages restored from saved state.
        BaseLoginFragment fragment = (BaseLoginFragment) super.instantiateItem(container, position);
        if (fragment != null && loginBtnClickListener != null) {
            fragment.setLoginBtnClickListener(loginBtnClickListener);
        }
        fragments.add(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page leaves the tracked list before the base class removes it from the fragment
        // manager.
        fragments.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryFragment = (Fragment) object;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // The page depends on both type and position; for example, MOBILE_ACCOUNT gives a
        // MobileLoginFragment at 0 and an AccountLoginFragment at 1. Other types have a count of
        // 0, so getItem is not reached for them.
        switch (ThemeHolder.theme.getLoginType()) {
            case ACCOUNT:
                accountFragment = AccountLoginFragment.newInstance(commitBtnTxt, loginBtnClickListener, userBehavior);
                fragment = accountFragment;
                break;
            case MOBILE:
                mobileFragment = MobileLoginFragment.newInstance(commitBtnTxt, loginBtnClickListener, userBehavior);
                fragment = mobileFragment;
                break;
            case ACCOUNT_MOBILE:
                if (position == 0) {
                    accountFragment = AccountLoginFragment.newInstance(commitBtnTxt, loginBtnClickListener, userBehavior);
                    fragment = accountFragment;
                } else {
                    mobileFragment = MobileLoginFragment.newInstance(commitBtnTxt, loginBtnClickListener, userBehavior);
                    fragment = mobileFragment;
                }
                break;
            case MOBILE_ACCOUNT:
                if (position == 0) {
                    mobileFragment = MobileLoginFragment.newInstance(commitBtnTxt, loginBtnClickListener, userBehavior);
                    fragment = mobileFragment;
                } else {
                    accountFragment = AccountLoginFragment.newInstance(commitBtnTxt, loginBtnClickListener, userBehavior);
                    fragment = accountFragment;
                }
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // ACCOUNT and MOBILE count 1, the two combined types count 2, and any other type counts 0.
        int count = 0;
        switch (ThemeHolder.theme.getLoginType()) {
            case ACCOUNT:
            case MOBILE:
                count = 1;
                break;
            case ACCOUNT_MOBILE:
            case MOBILE_ACCOUNT:
                count = 2;
                break;
        }
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position indexes pageTitles, so it must be 0 or 1, and a two-page type must have filled
        // the array.
        SpannableString ss1 = new SpannableString(pageTitles[position]);
        return ss1;
    }

    public void setCommitBtnTxt(String commitBtnTxt) {
        this.commitBtnTxt = commitBtnTxt;
    }

    public void setLoginBtnClickListener(EPassportSDK.LoginBtnClickListener loginBtnClickListener) {
        // A null listener is ignored, so this method cannot clear a listener set earlier.
        if (loginBtnClickListener == null) {
            return;
        }
        this.loginBtnClickListener = loginBtnClickListener;
        // Existing pages are updated directly; pages built later receive the stored listener
        // through getItem.
        if (accountFragment != null) {
            accountFragment.setLoginBtnClickListener(loginBtnClickListener);
        }
        if (mobileFragment != null) {
            mobileFragment.setLoginBtnClickListener(loginBtnClickListener);
        }
    }
}
