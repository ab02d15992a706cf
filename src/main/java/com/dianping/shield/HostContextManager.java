/*
 * Answers host queries by delegating to the hosting MerchantActivity or, failing that, to a
 * MerchantFragment. The queries cover the network service, login state, token, user, city and
 * location. Both hosts are found lazily from the inherited field a and cached once found. Account
 * and location queries try the activity first, and return null, false, -1 or 0.0 when no host
 * answers. Title-bar calls go first to any ScTitleBar from getScTitleBar(), then to an activity
 * that implements i, then to the activity's own title bar.
 */
package com.dianping.shield;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.model.UserProfile;
import com.dianping.portal.feature.i;
import com.dianping.portal.model.CommonUser;

public class HostContextManager extends com.dianping.shield.manager.b {

    /**
     * Cached cast of the host activity, set by the first call that finds one and never cleared
     * afterwards.
     */
    private MerchantActivity hostActivity;
    private MerchantFragment hostFragment;

    /**
     * Reads a.getActivity() on each call until it yields a MerchantActivity, so a lookup made
     * before attachment can still succeed later.
     */
    private MerchantActivity getHostActivity() {
        if (this.hostActivity == null && this.a.getActivity() instanceof MerchantActivity) {
            this.hostActivity = (MerchantActivity)this.a.getActivity();
        }

        return this.hostActivity;
    }

    /**
     * Caches a itself when it is a MerchantFragment. Every query below tries the activity first,
     * so this path is used only when getActivity() gives no MerchantActivity.
     */
    private MerchantFragment getHostFragment() {
        if (this.hostFragment == null && this.a instanceof MerchantFragment) {
            this.hostFragment = (MerchantFragment)this.a;
        }

        return this.hostFragment;
    }

    /**
     * Returns null when neither host is found.
     */
    public MApiService mapiService() {
        if (this.getHostActivity() != null) {
            return this.getHostActivity().mapiService();
        } else {
            return this.getHostFragment() != null ? this.getHostFragment().mapiService() : null;
        }
    }

    public void gotoLogin() {
        if (this.getHostActivity() != null) {
            this.getHostActivity().gotoLogin();
        }

    }

    /**
     * No login check is made here; the token is read from whatever account the host returns, and
     * null comes back only when there is no host at all.
     */
    public String getToken() {
        if (this.getHostActivity() != null) {
            return this.getHostActivity().getAccount().token();
        } else {
            return this.getHostFragment() != null ? this.getHostFragment().getAccount().token() : null;
        }
    }

    /**
     * false when no host is found.
     */
    public boolean isLogin() {
        if (this.getHostActivity() != null) {
            return this.getHostActivity().isLogined();
        } else {
            return this.getHostFragment() != null ? this.getHostFragment().isLogined() : false;
        }
    }

    /**
     * An activity host logs out through its own logout(). A fragment host calls c() on its account
     * service, and the call is skipped when that service is null.
     */
    public void logout() {
        if (this.getHostActivity() != null) {
            this.getHostActivity().logout();
        } else if (this.getHostFragment() != null && this.getHostFragment().accountService() != null) {
            this.getHostFragment().accountService().c();
        }

    }

    /**
     * Only an activity host yields a user, so a fragment host or a logged-out state gives null.
     * Each call builds a new CommonUser copied field by field from the account.
     */
    public CommonUser getUser() {
        if (this.isLogin() && this.getHostActivity() != null && this.getHostActivity().getAccount() != null) {
            UserProfile account = this.getHostActivity().getAccount();
            CommonUser user = new CommonUser();
            user.avatar = account.avatar();
            user.username = account.nickName();
            user.mobile = account.getPhoneNo();
            user.token = account.token();
            user.email = account.email();
            return user;
        } else {
            return null;
        }
    }

    /**
     * -1 marks that no host was found, and the fragment's city id is widened to long.
     */
    public long cityid() {
        if (this.getHostActivity() != null) {
            return this.getHostActivity().cityId();
        } else {
            return this.getHostFragment() != null ? (long)this.getHostFragment().cityId() : -1L;
        }
    }

    /**
     * Both coordinates fall back to 0.0 when there is no host or the host has no location, so 0.0
     * cannot be told apart from a real reading of zero.
     */
    public double latitude() {
        if (this.getHostActivity() != null && this.getHostActivity().location() != null) {
            return this.getHostActivity().location().latitude();
        } else {
            return this.getHostFragment() != null && this.getHostFragment().location() != null ? this.getHostFragment().location().latitude() : 0.0D;
        }
    }

    public double longitude() {
        if (this.getHostActivity() != null && this.getHostActivity().location() != null) {
            return this.getHostActivity().location().longitude();
        } else {
            return this.getHostFragment() != null && this.getHostFragment().location() != null ? this.getHostFragment().location().longitude() : 0.0D;
        }
    }

    /**
     * Returns the url unchanged; no parameters are added.
     */
    public String appendUrlParms(String url) {
        return url;
    }

    /**
     * Each title-bar call picks the first target available: the ScTitleBar from getScTitleBar(),
     * then the host activity when it implements i, then the plain MerchantActivity title calls.
     */
    public void setBarTitle(CharSequence title) {
        if (this.getScTitleBar() != null) {
            this.getScTitleBar().setBarTitle(title);
        } else if (this.getHostActivity() instanceof i) {
            ((i)this.getHostActivity()).setBarTitle(title);
        } else if (this.getHostActivity() != null) {
            this.getHostActivity().setTitle(title);
        } else {
            this.getHostFragment();
        }

    }

    public void setBarSubtitle(CharSequence subtitle) {
        if (this.getScTitleBar() != null) {
            this.getScTitleBar().setBarSubtitle(subtitle);
        } else if (this.getHostActivity() instanceof i) {
            ((i)this.getHostActivity()).setBarSubtitle(subtitle);
        } else if (this.getHostActivity() != null) {
            this.getHostActivity().setSubtitle(subtitle);
        } else {
            this.getHostFragment();
        }

    }

    /**
     * In the plain activity case the drawable becomes the View background of the activity's
     * TitleBar.
     */
    public void setTitlebarBackground(Drawable drawable) {
        if (this.getScTitleBar() != null) {
            this.getScTitleBar().setTitlebarBackground(drawable);
        } else if (this.getHostActivity() instanceof i) {
            ((i)this.getHostActivity()).setTitlebarBackground(drawable);
        } else if (this.getHostActivity() != null) {
            this.getHostActivity().getTitleBar().setBackground(drawable);
        } else {
            this.getHostFragment();
        }

    }

    public void showTitlebar() {
        if (this.getScTitleBar() != null) {
            this.getScTitleBar().showTitlebar();
        } else if (this.getHostActivity() instanceof i) {
            ((i)this.getHostActivity()).showTitlebar();
        } else if (this.getHostActivity() != null) {
            this.getHostActivity().showTitleBar();
        } else {
            this.getHostFragment();
        }

    }

    public void hideTitlebar() {
        if (this.getScTitleBar() != null) {
            this.getScTitleBar().hideTitlebar();
        } else if (this.getHostActivity() instanceof i) {
            ((i)this.getHostActivity()).hideTitlebar();
        } else if (this.getHostActivity() != null) {
            this.getHostActivity().hideTitleBar();
        } else {
            this.getHostFragment();
        }

    }

    public void addRightViewItem(View rightView, String tag, View.OnClickListener listener) {
        if (this.getScTitleBar() != null) {
            this.getScTitleBar().addRightViewItem(rightView, tag, listener);
        } else if (this.getHostActivity() instanceof i) {
            ((i)this.getHostActivity()).addRightViewItem(rightView, tag, listener);
        } else if (this.getHostActivity() != null) {
            this.getHostActivity().getTitleBar().addRightViewItem(rightView, tag, listener);
        } else {
            this.getHostFragment();
        }

    }

    public void removeRightViewItem(String tag) {
        if (this.getScTitleBar() != null) {
            this.getScTitleBar().removeRightViewItem(tag);
        } else if (this.getHostActivity() instanceof i) {
            ((i)this.getHostActivity()).removeRightViewItem(tag);
        } else if (this.getHostActivity() != null) {
            this.getHostActivity().getTitleBar().removeRightViewItem(tag);
        } else {
            this.getHostFragment();
        }

    }

    public void removeAllRightViewItem() {
        if (this.getScTitleBar() != null) {
            this.getScTitleBar().removeAllRightViewItem();
        } else if (this.getHostActivity() instanceof i) {
            ((i)this.getHostActivity()).removeAllRightViewItem();
        } else if (this.getHostActivity() != null) {
            this.getHostActivity().getTitleBar().removeAllRightViewItem();
        } else {
            this.getHostFragment();
        }

    }

    /**
     * Returns null when no title bar is found to search.
     */
    public View findRightViewItemByTag(String tag) {
        if (this.getScTitleBar() != null) {
            return this.getScTitleBar().findRightViewItemByTag(tag);
        } else if (this.getHostActivity() instanceof i) {
            return ((i)this.getHostActivity()).findRightViewItemByTag(tag);
        } else {
            return this.getHostActivity() != null ? this.getHostActivity().getTitleBar().findRightViewItemByTag(tag) : null;
        }
    }

    /**
     * In the plain activity case this maps to setCustomContentView on the activity's TitleBar.
     */
    public void setTitleCustomView(View titleView) {
        if (this.getScTitleBar() != null) {
            this.getScTitleBar().setTitleCustomView(titleView);
        } else if (this.getHostActivity() instanceof i) {
            ((i)this.getHostActivity()).setTitleCustomView(titleView);
        } else if (this.getHostActivity() != null) {
            this.getHostActivity().getTitleBar().setCustomContentView(titleView);
        } else {
            this.getHostFragment();
        }

    }

    /**
     * Only the ScTitleBar and an activity implementing i handle this flag; a plain
     * MerchantActivity title bar is left as it is.
     */
    public void setShowLeftButton(boolean isShowLeftButton) {
        if (this.getScTitleBar() != null) {
            this.getScTitleBar().setShowLeftButton(isShowLeftButton);
        } else if (this.getHostActivity() instanceof i) {
            ((i)this.getHostActivity()).setShowLeftButton(isShowLeftButton);
        } else if (this.getHostActivity() == null) {
            this.getHostFragment();
        }

    }

    public void setShowRightButton(boolean isShowRightButton) {
        if (this.getScTitleBar() != null) {
            this.getScTitleBar().setShowRightButton(isShowRightButton);
        } else if (this.getHostActivity() instanceof i) {
            ((i)this.getHostActivity()).setShowRightButton(isShowRightButton);
        } else if (this.getHostActivity() == null) {
            this.getHostFragment();
        }

    }

    /**
     * Same dispatch order; the button flags reach only the ScTitleBar or an activity implementing
     * i.
     */
    public void setTitleCustomView(View titleView, boolean showLeftButton, boolean showRightButton) {
        if (this.getScTitleBar() != null) {
            this.getScTitleBar().setTitleCustomView(titleView, showLeftButton, showRightButton);
        } else if (this.getHostActivity() instanceof i) {
            ((i)this.getHostActivity()).setTitleCustomView(titleView, showLeftButton, showRightButton);
        } else if (this.getHostActivity() == null) {
            this.getHostFragment();
        }

    }
}
