/*
 * Embeddable login screen for host apps. newInstance packs the button text and behavior into the
 * arguments, onCreate unpacks them, and onViewCreated builds a LoginPagerAdapter from them and
 * attaches it to the ViewPager. The theme in ThemeHolder decides whether the logo and tab strip
 * appear and which colors they use. setInFragment must be called before onViewCreated, because
 * that is where the FragmentManager is chosen. The setters that forward to the adapter act on the
 * adapter created there, so they belong after the view exists.
 */
package com.meituan.epassport.modules.login.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.theme.ThemeHolder;

/**
 * 业务方接入登录界面分装
 */
@Deprecated
public class BizLoginFragment extends Fragment {

    private static final String BUTTON_TXT = "button_text";

    /**
     * Argument key for the behavior value; onCreate falls back to 0 when it is absent.
     */
    private static final String BEHAVIOR = "Behavior";
    /**
     * 包含主页面的container
     */
    private ViewGroup mVGMain;

    private ViewPager mViewPager;

    private TabLayout mTabLayout;

    private LoginPagerAdapter mPageAdapter;

    /**
     * 登录按钮文案
     */
    private String mcommitBtnTxt;

    /**
     * Behavior from the arguments or setUserBehavior. It is forwarded to the adapter and also
     * hides the logo: any non-zero value hides it at view creation, and 1 hides it again on
     * resume.
     */
    private int mUserBehavior = 0;

    /**
     * 包含LOGO的container
     */
    private ViewGroup mVGLogo;
    private ImageView mIvAppLogo;

    /**
     * When true, the adapter gets the child fragment manager instead of the enclosing one, for
     * nesting this fragment inside another fragment.
     */
    private boolean isInFragment;

    static {
        PaladinResources.register("cb2671622858bf5bc23c3e19f90b46da");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolveResource(R.layout.epassport_login_view), container, false);
    }


    /**
     * Button text may be null or empty; onViewCreated then leaves the adapter's text unset.
     */
    public static BizLoginFragment newInstance(String commitBtnTxt, int behavior) {
        Bundle bundle = new Bundle();
        bundle.putString(BUTTON_TXT, commitBtnTxt);
        bundle.putInt(BEHAVIOR, behavior);

        BizLoginFragment mainLoginFragment = new BizLoginFragment();
        mainLoginFragment.setArguments(bundle);

        return mainLoginFragment;
    }

    // 指定背景
    public static BizLoginFragment newInstance(String commitBtnTxt, int behavior, int backgroundResId) {
        // 设置图片资源
        AccountGlobal.INSTANCE.setVerifyBgsource(backgroundResId);

        // The background id goes into AccountGlobal rather than into this Bundle, so it is global
        // state and is not restored with the fragment's arguments.
        Bundle bundle = new Bundle();
        bundle.putString(BUTTON_TXT, commitBtnTxt);
        bundle.putInt(BEHAVIOR, behavior);

        BizLoginFragment mainLoginFragment = new BizLoginFragment();
        mainLoginFragment.setArguments(bundle);

        return mainLoginFragment;
    }

    public void setUserBehavior(int mUserBehavior) {
        this.mUserBehavior = mUserBehavior;
        // The adapter only stores the value, so it affects pages that getItem creates after this
        // call.
        mPageAdapter.setUserBehavior(mUserBehavior);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUserBehavior = getArguments().getInt(BEHAVIOR, 0);
            mcommitBtnTxt = getArguments().getString(BUTTON_TXT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a behavior of 1 set after the view was built still hides the
        // logo.
        if (mUserBehavior == 1) {
            mVGLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setBackground(view);

        // logo
        mVGLogo = ((ViewGroup) view.findViewById(R.id.biz_container_logo));
        mVGMain = ((ViewGroup) view.findViewById(R.id.biz_container_main));

        mIvAppLogo = (ImageView) view.findViewById(R.id.biz_iv_app_logo);
        // The logo shows only when the theme supplies a positive resource id and the behavior is
        // 0.
        if (ThemeHolder.theme.getLogo() > 0 && mUserBehavior == 0) {
            mVGLogo.setVisibility(View.VISIBLE);
            mIvAppLogo.setBackgroundResource(ThemeHolder.theme.getLogo());
        } else {
            mVGLogo.setVisibility(View.GONE);
        }

        // isInFragment must already be set here, because the chosen FragmentManager is fixed into
        // the adapter.
        mPageAdapter = new LoginPagerAdapter(getFragmentManagerType(), getContext());
        if (!TextUtils.isEmpty(mcommitBtnTxt)) {
            mPageAdapter.setCommitBtnTxt(mcommitBtnTxt);
        }
        mPageAdapter.setUserBehavior(mUserBehavior);
        mViewPager = (ViewPager) view.findViewById(R.id.biz_login_viewpager);
        mViewPager.setAdapter(mPageAdapter);
        mTabLayout = (TabLayout) view.findViewById(R.id.biz_login_tab);

        EPassportTheme.LoginType type = ThemeHolder.theme.getLoginType();
        // Single-page login types hide the tab strip. The two-page types show it in theme colors
        // and bind it to the pager, which takes the tab labels from the adapter's page titles.
        if (type == EPassportTheme.LoginType.ACCOUNT || type == EPassportTheme.LoginType.MOBILE) {
            mTabLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), ThemeHolder.theme.getThemeColor()));
            mTabLayout.setTabTextColors(getResources().getColor(R.color.epassport_login_tab_normal), ContextCompat.getColor(getContext(), ThemeHolder.theme.getThemeColor()));
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    private FragmentManager getFragmentManagerType() {
        return isInFragment ? getChildFragmentManager() : getFragmentManager();
    }

    private void setBackground(View view) {
        int statusColor = ThemeHolder.theme.getStatusColor();
        // -1 means the theme sets no status color, so the layout keeps its own background.
        if (statusColor != -1) {
            view.setBackgroundColor(ContextCompat.getColor(getActivity(), statusColor));
        }
    }

    public void setLoginBtnTxt(String commitLoginTxt) {
        mPageAdapter.setCommitBtnTxt(commitLoginTxt);
    }

    public void setInFragment(boolean inFragment) {
        isInFragment = inFragment;
    }

    public void setLoginBtnClickListener(EPassportSDK.LoginBtnClickListener clickListener) {
        // The adapter exists only after onViewCreated. Calling this earlier fails fast with a hint
        // instead of silently losing the listener.
        if (mPageAdapter == null) {
            throw new RuntimeException("the mPageAdapter is null! " +
                    "tips: if the fragment or setLoginBtnClickListener create by 'new'," +
                    "you should call this method in onStart()");
        }
        mPageAdapter.setLoginBtnClickListener(clickListener);
    }
}
