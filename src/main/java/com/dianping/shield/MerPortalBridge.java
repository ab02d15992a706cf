/*
 * Adapts the host fragment's Merchant activity or Merchant fragment to the PortalBridge services:
 * network, account, location and title bar. Service methods try the host activity first, if it is
 * a MerchantActivity, then hostFragment itself, if it is a MerchantFragment, and otherwise return
 * null, false, -1 or 0. Title bar calls use another order: the bar from getScTitleBar(), then an
 * activity implementing TitleBarProviderInterface, then the activity's own title bar; with only a
 * fragment they do nothing. hostFragment must be non-null before any call, since getActivity
 * dereferences it.
 */
package com.dianping.shield;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.model.UserProfile;
import com.dianping.portal.feature.TitleBarProviderInterface;
import com.dianping.portal.model.CommonUser;
import com.dianping.shield.manager.PortalBridge;

public class MerPortalBridge extends PortalBridge {

    private MerchantActivity baseActivity;
    private MerchantFragment baseFragment;

    /**
     * The activity is cached only once it is a MerchantActivity; until then, including while
     * getActivity() on the fragment gives null, each call checks again. The cached reference is
     * never cleared.
     */
    private MerchantActivity getActivity() {
        if (baseActivity == null && this.hostFragment.getActivity() instanceof MerchantActivity) {
            baseActivity = ((MerchantActivity) this.hostFragment.getActivity());
        }
        return baseActivity;
    }

    /**
     * hostFragment is cast when it is a MerchantFragment; otherwise this stays null and the check
     * repeats on each call.
     */
    private MerchantFragment getFragment() {
        if (baseFragment == null && this.hostFragment instanceof MerchantFragment) {
            baseFragment = (MerchantFragment) this.hostFragment;
        }
        return baseFragment;
    }

    @Override
    public MApiService mapiService() {
        if (getActivity() != null) {
            return getActivity().mapiService();
        } else if (getFragment() != null) {
            return getFragment().mapiService();
        } else {
            return null;
        }
    }

    @Override
    public void gotoLogin() {
        if (getActivity() != null) {
            getActivity().gotoLogin();
        }
    }

    @Override
    public String getToken() {
        // Reads the token from the account of whichever host is found first.
        if (getActivity() != null) {
            return getActivity().getAccount().token();
        } else if (getFragment() != null) {
            return getFragment().getAccount().token();
        } else {
            return null;
        }
    }

    @Override
    public boolean isLogin() {
        // false covers both a logged-out host and no Merchant host at all.
        if (getActivity() != null) {
            return getActivity().isLogined();
        } else if (getFragment() != null) {
            return getFragment().isLogined();
        } else {
            return false;
        }
    }

    @Override
    public void logout() {
        // The activity route calls its own logout(); the fragment route goes through
        // accountService() and is skipped when that is null.
        if (getActivity() != null) {
            getActivity().logout();
        } else if (getFragment() != null && getFragment().accountService() != null) {
            getFragment().accountService().logout();
        }
    }

    @Override
    public CommonUser getUser() {
        if (isLogin() && getActivity() != null && getActivity().getAccount() != null) {
            UserProfile profile = getActivity().getAccount();
            CommonUser user = new CommonUser();
            user.avatar = profile.avatar();
            user.username = profile.nickName();
            user.mobile = profile.getPhoneNo();
            user.token = profile.token();
            user.email = profile.email();
            return user;
        } else {
            return null;
        }
    }

    @Override
    public String appendUrlParms(String url) {
        return url;
    }

    @Override
    public long cityid() {
        // -1 is returned when neither host is a Merchant type.
        if (getActivity() != null) {
            return getActivity().cityId();
        } else if (getFragment() != null) {
            return getFragment().cityId();
        } else {
            return -1;
        }
    }

    @Override
    public double latitude() {
        // A host counts only if its location() is non-null, so an activity without a location
        // falls through to the fragment. With no location anywhere the result is 0, as it is in
        // longitude().
        if (getActivity() != null && getActivity().location() != null) {
            return getActivity().location().latitude();
        } else if (getFragment() != null && getFragment().location() != null) {
            return getFragment().location().latitude();
        } else {
            return 0;
        }
    }

    @Override
    public double longitude() {
        if (getActivity() != null && getActivity().location() != null) {
            return getActivity().location().longitude();
        } else if (getFragment() != null && getFragment().location() != null) {
            return getFragment().location().longitude();
        } else {
            return 0;
        }
    }

    @Override
    public void setBarTitle(CharSequence charSequence) {
        // The TitleBarProviderInterface branch also needs the activity to be a MerchantActivity,
        // because getActivity() is null for any other activity. The last route uses the activity's
        // setTitle; with only a MerchantFragment the title is dropped.
        if (getScTitleBar() != null) {
            getScTitleBar().setBarTitle(charSequence);
        } else if (getActivity() instanceof TitleBarProviderInterface) {
            ((TitleBarProviderInterface) getActivity()).setBarTitle(charSequence);
        } else {
            if (getActivity() != null) {
                getActivity().setTitle(charSequence);
            } else if (getFragment() != null) {
                //To do nothing
            }
        }
    }

    @Override
    public void setBarSubtitle(CharSequence charSequence) {
        // Same three routes as setBarTitle, ending in the activity's setSubtitle.
        if (getScTitleBar() != null) {
            getScTitleBar().setBarSubtitle(charSequence);
        } else if (getActivity() instanceof TitleBarProviderInterface) {
            ((TitleBarProviderInterface) getActivity()).setBarSubtitle(charSequence);
        } else {
            if (getActivity() != null) {
                getActivity().setSubtitle(charSequence);
            } else if (getFragment() != null) {
                //To do nothing
            }
        }
    }

    @Override
    public void setTitlebarBackground(Drawable drawable) {
        // The last route sets the drawable as the background of the activity's title bar view.
        if (getScTitleBar() != null) {
            getScTitleBar().setTitlebarBackground(drawable);
        } else if (getActivity() instanceof TitleBarProviderInterface) {
            ((TitleBarProviderInterface) getActivity()).setTitlebarBackground(drawable);
        } else {
            if (getActivity() != null) {
                getActivity().getTitleBar().setBackground(drawable);
            } else if (getFragment() != null) {
                //To do nothing
            }
        }
    }

    @Override
    public void showTitlebar() {
        // The last route calls the activity's showTitleBar, whose name differs in case from this
        // method.
        if (getScTitleBar() != null) {
            getScTitleBar().showTitlebar();
        } else if (getActivity() instanceof TitleBarProviderInterface) {
            ((TitleBarProviderInterface) getActivity()).showTitlebar();
        } else {
            if (getActivity() != null) {
                getActivity().showTitleBar();
            } else if (getFragment() != null) {
                //To do nothing
            }
        }
    }

    @Override
    public void hideTitlebar() {
        if (getScTitleBar() != null) {
            getScTitleBar().hideTitlebar();
        } else if (getActivity() instanceof TitleBarProviderInterface) {
            ((TitleBarProviderInterface) getActivity()).hideTitlebar();
        } else {
            if (getActivity() != null) {
                getActivity().hideTitleBar();
            } else if (getFragment() != null) {
                //To do nothing
            }
        }
    }

    @Override
    public void addRightViewItem(View view, String str, View.OnClickListener onClickListener) {
        // The view, string and listener pass through unchanged on every route.
        if (getScTitleBar() != null) {
            getScTitleBar().addRightViewItem(view, str, onClickListener);
        } else if (getActivity() instanceof TitleBarProviderInterface) {
            ((TitleBarProviderInterface) getActivity()).addRightViewItem(view, str, onClickListener);
        } else {
            if (getActivity() != null) {
                getActivity().getTitleBar().addRightViewItem(view, str, onClickListener);
            } else if (getFragment() != null) {
                //To do nothing
            }
        }
    }

    @Override
    public void removeRightViewItem(String str) {
        if (getScTitleBar() != null) {
            getScTitleBar().removeRightViewItem(str);
        } else if (getActivity() instanceof TitleBarProviderInterface) {
            ((TitleBarProviderInterface) getActivity()).removeRightViewItem(str);
        } else {
            if (getActivity() != null) {
                getActivity().getTitleBar().removeRightViewItem(str);
            } else if (getFragment() != null) {
                //To do nothing
            }
        }
    }

    @Override
    public void removeAllRightViewItem() {
        // With only a MerchantFragment, no right items are removed.
        if (getScTitleBar() != null) {
            getScTitleBar().removeAllRightViewItem();
        } else if (getActivity() instanceof TitleBarProviderInterface) {
            ((TitleBarProviderInterface) getActivity()).removeAllRightViewItem();
        } else {
            if (getActivity() != null) {
                getActivity().getTitleBar().removeAllRightViewItem();
            } else if (getFragment() != null) {
                //To do nothing
            }
        }
    }

    @Override
    public View findRightViewItemByTag(String str) {
        // Returns null whenever no route applies, whether there is only a fragment or no Merchant
        // host at all.
        if (getScTitleBar() != null) {
            return getScTitleBar().findRightViewItemByTag(str);
        } else if (getActivity() instanceof TitleBarProviderInterface) {
            return ((TitleBarProviderInterface) getActivity()).findRightViewItemByTag(str);
        } else {
            if (getActivity() != null) {
                return getActivity().getTitleBar().findRightViewItemByTag(str);
            } else if (getFragment() != null) {
                //To do nothing
               return null;
            }
        }
        return null;
    }

    @Override
    public void setTitleCustomView(View view) {
        // The last route maps this call to the title bar's setCustomContentView.
        if (getScTitleBar() != null) {
            getScTitleBar().setTitleCustomView(view);
        } else if (getActivity() instanceof TitleBarProviderInterface) {
            ((TitleBarProviderInterface) getActivity()).setTitleCustomView(view);
        } else {
            if (getActivity() != null) {
                getActivity().getTitleBar().setCustomContentView(view);
            } else if (getFragment() != null) {
                //To do nothing
            }
        }
    }

    @Override
    public void setShowLeftButton(boolean b) {
        // Only the first two routes act; for a plain MerchantActivity or a fragment the flag is
        // ignored.
        if (getScTitleBar() != null) {
            getScTitleBar().setShowLeftButton(b);
        } else if (getActivity() instanceof TitleBarProviderInterface) {
            ((TitleBarProviderInterface) getActivity()).setShowLeftButton(b);
        } else {
            if (getActivity() != null) {
                //To do nothing
            } else if (getFragment() != null) {
                //To do nothing
            }
        }
    }

    @Override
    public void setShowRightButton(boolean b) {
        // Like setShowLeftButton, only getScTitleBar() or a TitleBarProviderInterface activity
        // receive the flag.
        if (getScTitleBar() != null) {
            getScTitleBar().setShowRightButton(b);
        } else if (getActivity() instanceof TitleBarProviderInterface) {
            ((TitleBarProviderInterface) getActivity()).setShowRightButton(b);
        } else {
            if (getActivity() != null) {
                //To do nothing
            } else if (getFragment() != null) {
                //To do nothing
            }
        }
    }

    @Override
    public void setTitleCustomView(View view, boolean b, boolean b1) {
        // Only the first two routes pass the view and both flags on; the activity and fragment
        // routes do nothing.
        if (getScTitleBar() != null) {
            getScTitleBar().setTitleCustomView(view, b, b1);
        } else if (getActivity() instanceof TitleBarProviderInterface) {
            ((TitleBarProviderInterface) getActivity()).setTitleCustomView(view, b, b1);
        } else {
            if (getActivity() != null) {
                //To do nothing
            } else if (getFragment() != null) {
                //To do nothing
            }
        }
    }
}
