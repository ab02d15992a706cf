/*
 * Builds the one or two login tabs, mobile and account, that the pager shows, and keeps their
 * titles in step. The constructor picks the tabs from the theme's login type and creates each
 * fragment with a proxy listener. instantiateItem swaps in whichever fragment the FragmentManager
 * actually attaches and rewires it. Each proxy reads the adapter's outer listener when an event
 * happens, so setMobileLoginListener and setAccountLoginListener can be called at any point after
 * construction.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TitlePagerAdapter extends FragmentPagerAdapter {

    // Class hash passed to Paladin when the class is loaded
    static {
        PaladinResources.record("4313f99b1008bca395c3b8ced46f0f0d");
    }

    /**
     * Pages in tab order; entry i matches title i in titles, and getCount is the size of this
     * list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private boolean autoFill;
    private boolean rememberAccount;
    /**
     * Outer listeners; while one is null, the proxies drop that kind of event without reporting
     * it.
     */
    private MobileLoginListener mobileLoginListener;
    private AccountLoginListener accountLoginListener;

    TitlePagerAdapter(FragmentManager manager, boolean autoFill, boolean rememberAccount) {
        super(manager);
        // These must be set before the switch runs, because createAccountFragment reads autoFill
        // and rememberAccount while it builds the account tab.
        this.autoFill = autoFill;
        this.rememberAccount = rememberAccount;
        // Tabs and their order follow the login type set in the theme
        switch (ThemeHolder.theme.getLoginType()) {
            case MOBILE:
                fragments.add(createMobileFragment());
                titles.add(StringUtils.getString(R.string.epassport_login_use_captcha));
                break;
            case ACCOUNT:
                fragments.add(createAccountFragment());
                titles.add(StringUtils.getString(R.string.epassport_login_use_password));
                break;
            case MOBILE_ACCOUNT:
                fragments.add(createMobileFragment());
                titles.add(StringUtils.getString(R.string.epassport_login_use_captcha));
                fragments.add(createAccountFragment());
                titles.add(StringUtils.getString(R.string.epassport_login_use_password));
                break;
            // Any other login type gets both tabs with the password tab first, the reverse of the
            // MOBILE_ACCOUNT order.
            default:
                fragments.add(createAccountFragment());
                titles.add(StringUtils.getString(R.string.epassport_login_use_password));
                fragments.add(createMobileFragment());
                titles.add(StringUtils.getString(R.string.epassport_login_use_captcha));
                break;
        }
    }

    /**
     * Returns the live list that instantiateItem updates, not a copy.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }

    @NonNull
    private EPassportMobileLoginFragmentV2 createMobileFragment() {
        return listen(EPassportMobileLoginFragmentV2.instance());
    }

    /**
     * Installs a proxy that forwards to the mobileLoginListener field as it stands at event time;
     * if that field is null the event is ignored.
     */
    private EPassportMobileLoginFragmentV2 listen(EPassportMobileLoginFragmentV2 fragment) {
        fragment.setLoginListener(new MobileLoginListener() {

            @Override
            public void onResult(int type, String code) {
                if (mobileLoginListener != null) {
                    mobileLoginListener.onResult(type, code);
                }
            }

            @Override
            public void onResultDetail(int type, String code, String accessRiskType, String errorMsg) {
                if (mobileLoginListener != null) {
                    mobileLoginListener.onResultDetail(type, code, accessRiskType, errorMsg);
                }
            }

            @Override
            public void onError(int type, String errorMsg) {
                if (mobileLoginListener != null) {
                    mobileLoginListener.onError(type, errorMsg);
                }
            }
        });
        return fragment;
    }


    private EPassportAccountLoginFragmentV2 createAccountFragment() {
        return listen(EPassportAccountLoginFragmentV2.instance(autoFill, rememberAccount));
    }

    /**
     * The account-tab counterpart of the mobile overload; the argument's static type decides which
     * listen runs.
     */
    private EPassportAccountLoginFragmentV2 listen(EPassportAccountLoginFragmentV2 fragment) {
        fragment.setLoginListener(new AccountLoginListener() {
            @Override
            public void onAccountLogin(String loginId, String pwd, boolean remember, int accountRights) {
                if (accountLoginListener != null) {
                    accountLoginListener.onAccountLogin(loginId, pwd, remember, accountRights);
                }
            }
        });
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment built in the constructor, or the one instantiateItem stored in its
        // place.
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore the manager hands back its own page instead of the one built here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The instanceof checks pick the matching listen overload, so a restored fragment reports
        // to this adapter's listeners again.
        if (fragment instanceof EPassportMobileLoginFragmentV2) {
            listen((EPassportMobileLoginFragmentV2) fragment);
        } else if (fragment instanceof EPassportAccountLoginFragmentV2) {
            listen((EPassportAccountLoginFragmentV2) fragment);
        }
        // Storing the attached instance keeps getItem and getFragments pointing at the fragment
        // actually shown; set replaces the entry in place and never changes the list size.
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setMobileLoginListener(MobileLoginListener mobileLoginListener) {
        this.mobileLoginListener = mobileLoginListener;
    }

    public void setAccountLoginListener(AccountLoginListener accountLoginListener) {
        this.accountLoginListener = accountLoginListener;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position at or past the end of titles gives an empty title rather than an
        // IndexOutOfBoundsException; for example, position 2 with two tabs returns an empty
        // string.
        if (titles.size() <= position) {
            return "";
        }
        return titles.get(position);
    }
}
