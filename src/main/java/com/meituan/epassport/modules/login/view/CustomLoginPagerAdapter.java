/*
 * Pager adapter that shows a fixed list of page views built elsewhere and takes its tab titles
 * from the login type in BizThemeManager.THEME. Pages are added to and removed from the pager
 * container directly. Each page view is also its own key object, so isViewFromObject is an
 * identity check.
 */
package com.meituan.epassport.modules.login.view;

import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

import java.util.List;

public class CustomLoginPagerAdapter extends PagerAdapter {

    private List<View> mContentViews;
    private String[] tabTitleArr;

    /**
     * @param contentViews 要实现切换效果的每个页面
     */
    public CustomLoginPagerAdapter(List<View> contentViews) {
        mContentViews = contentViews;
        EPassportTheme.LoginType loginType = BizThemeManager.THEME.getLoginType();
        // Titles are chosen once, here, and any login type other than these four leaves
        // tabTitleArr null.
        if (loginType == EPassportTheme.LoginType.ACCOUNT_MOBILE) {
            tabTitleArr = new String[]{"账号密码登录", "手机验证登录"};
        } else if (loginType == EPassportTheme.LoginType.MOBILE_ACCOUNT) {
            tabTitleArr = new String[]{"手机验证登录", "账号密码登录"};
        } else if (loginType == EPassportTheme.LoginType.ACCOUNT) {
            tabTitleArr = new String[]{"手机验证登录"};
        } else if (loginType == EPassportTheme.LoginType.MOBILE) {
            tabTitleArr = new String[]{"账号密码登录"};
        }
    }

    @Override
    public int getCount() {
        return mContentViews == null ? 0 : mContentViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mContentViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mContentViews.get(position));
        return mContentViews.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position indexes tabTitleArr directly, so there must be at least as many titles as
        // content views; for example, two titles cover positions 0 and 1 only.
        SpannableString sb = new SpannableString(tabTitleArr[position]);
        return sb;
    }
}
