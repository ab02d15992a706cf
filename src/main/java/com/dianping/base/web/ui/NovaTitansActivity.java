/*
 * Hosts a web page in a NovaTitansFragment and turns the launching intent's extras and data-URI
 * query into the fragment's arguments. onCreate finishes at once when there is no data URI, runs a
 * login check when the "needslogin" parameter is 1, sets the account cookies and then attaches the
 * fragment. Back presses, activity results, and login or account changes are passed to the
 * fragment, which reloads its web view or navigates back.
 */
package com.dianping.base.web.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.dianping.accountservice.AccountService;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.diting.DitingFacade;
import com.dianping.dppos.R;
import com.dianping.util.Logger;
import com.dianping.utils.CookieHelper;
import com.meituan.android.paladin.b;

import java.net.URLDecoder;

public class NovaTitansActivity extends MerchantActivity {

    static {
        b.a("825835f28d51a4bbbbf206add4fd5efc");
    }

    public final static String TAG = NovaTitansActivity.class.getSimpleName();

    public NovaTitansFragment mNovaTitansFragment;

    public boolean mIsUtmGAUploaded = false;

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        if (getIntent() == null || getIntent().getData() == null) {
            finish();
            return;
        }
        if (getIntParam("needslogin") == 1) { // 需要登录
            checkLogin();
        }

        CookieHelper.getInstance().setAccountCookies();
        initWebViewFragment();
        DitingFacade.setPageTracking(this,false);
    }

    protected void initWebViewFragment(){
        super.setContentView(b.a(R.layout.activity_titans_webbase));
        // 创建webview fragment
        mNovaTitansFragment = (NovaTitansFragment) getSupportFragmentManager().findFragmentByTag("nova_web_fragment");
        if (mNovaTitansFragment == null) {
            Bundle params = handleIntent();
            // Subclasses can supply another fragment class through getEfteFragmentClass, and the
            // built bundle becomes that fragment's arguments.
            mNovaTitansFragment = (NovaTitansFragment) Fragment.instantiate(this, getEfteFragmentClass().getName(), params);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.root_view, mNovaTitansFragment, "nova_web_fragment");
            ft.commit();
        }
    }

    /**
     * Extras are copied first, so query parameters with the same name overwrite them.
     */
    protected Bundle handleIntent() {
        Bundle params = new Bundle();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            params.putAll(bundle);
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            String tmp;
            try {
                tmp = uri.getEncodedQuery();
                if (!TextUtils.isEmpty(tmp)) {
                    int pos = tmp.indexOf("url=");
                    int questionPos = tmp.indexOf("?");
                    if (pos == 0 && questionPos > pos) {
                        String url = URLDecoder.decode(tmp.substring(4));
                        params.putString("url", url);
                    } else {
                        if (pos > 0 && questionPos > pos) {
                            // url 自带参数，取 url= 之后的全部内容，其余部分照常解析
                            String url = URLDecoder.decode(tmp.substring(pos + 4));
                            params.putString("url", url);
                            tmp = tmp.substring(0, pos);
                        }
                        String[] qs = tmp.split("&");
                        for (String q : qs) {
                            // Pairs without "=" are dropped, and for "a=b=c" only "b" is kept as
                            // the value.
                            String[] keyValue = q.split("=");
                            if (keyValue.length > 1) {
                                params.putString(keyValue[0], keyValue[1]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A parsing failure is logged, and the parameters gathered so far are still
                // returned.
                Logger.error(TAG, e.toString());
            }
        }

        return params;
    }

    @Override
    protected boolean needTitleBarShadow(){
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mNovaTitansFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the fragment decides what going back means.
        mNovaTitansFragment.goBack();
        return;
    }

    @Override
    public String getPageName() {
        if (mNovaTitansFragment != null) {
            return mNovaTitansFragment.getPageName();
        }
        return "web";
    }

    @Override
    public void onAccountChanged(AccountService accountService) {
        super.onAccountChanged(accountService);
        // Reloads only when an account token is present.
        if (accountService.getAccountToken() != null) {
            mNovaTitansFragment.refreshWebView();
        }
    }

    protected boolean onLogin(final boolean success) {
        mNovaTitansFragment.refreshWebView();
        return true;
    }

    public void onLoginCancel() {
        mNovaTitansFragment.refreshWebView();
    }

    /**
     * Hook that lets subclasses host a subclass of NovaTitansFragment.
     */
    protected Class<? extends NovaTitansFragment> getEfteFragmentClass() {
        return NovaTitansFragment.class;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard only when the activity is closing, so the keyboard does not stay
        // on screen after the page leaves.
        if (isFinishing()) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
