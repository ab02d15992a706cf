/*
 * Screen that hosts the web container created by the IKNB object from ApiClient and steers its
 * navigation. onCreate builds the fragment's arguments from the launch intent, falling back to
 * ApiClient's home URL, and puts the fragment into R.id.content; onNewIntent and ResultEvent posts
 * load further URLs into it. The callback registered in onResume sends non-http URLs to
 * handlerSchemaJump and turns same-host /login and /logout pages into a switch to the login
 * activity. It also hides the web view while a ResultEvent URL loads, with markUrl as the shared
 * state. Back presses, activity results and permission results are passed on to the IKNB object or
 * the fragment.
 */
package com.meituan.fd.xiaodai.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.adapter.IKNB;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.base.event.ExitEvent;
import com.meituan.fd.xiaodai.base.event.ResultEvent;
import com.meituan.fd.xiaodai.base.utils.DateUtils;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.base.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MerchantActivity extends BaseActivity {

    /**
     * URL last pushed by onReloadUrl. The web view stays hidden from that URL's page start until
     * its page finish, which resets this field to null.
     */
    private String markUrl;

    /**
     * Fragment created in onCreate; activity and permission results are forwarded to it.
     */
    private Fragment knbFragment;

    static {
        b.a("e99a87d4ac57d11c39f642e2f9c4eb0b");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = handleIntent(getIntent());
        // A missing or empty url argument falls back to the home URL.
        if (TextUtils.isEmpty(arg.getString("url"))) {
            arg.putString("url", ApiClient.getInstance().getHomeUrl());
        }
        knbFragment = ApiClient.getInstance().getKnb().createFragment(this, arg);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the replace run even after state has been saved, at the
        // cost of the change being lost if the activity is restored.
        if (fragmentManager != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.content, knbFragment)
                    .commitAllowingStateLoss();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume. Returning true from shouldOverrideUrlLoading means this
        // activity handled the URL itself.
        ApiClient.getInstance().getKnb().setCallBack(new IKNB.CallBack() {
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                Log.d(TAG, "shouldOverrideUrlLoading:" + url);
                Uri baseUrlUri = Uri.parse(ApiClient.getInstance().getBaseUrl());
                Uri urlUri = Uri.parse(url);
                // Any URL not starting with "http" (https still matches) is treated as a scheme
                // link, so "tel:1" goes to handlerSchemaJump. http(s) links are only intercepted
                // when their host equals the base URL's host.
                if (!url.startsWith("http")) {
                    return handlerSchemaJump(urlUri);
                } else if (baseUrlUri.getHost().equals(urlUri.getHost())) {

                    String path = urlUri.getPath();
                    if ("/login".equals(path)) {

                        String phone = urlUri.getQueryParameter("mobile");
                        String returnUrl = urlUri.getQueryParameter("returnUrl");
                        String redirectUrl = null;
                        if (!TextUtils.isEmpty(returnUrl)) {
                            redirectUrl = urlUri.getScheme() + "://" + urlUri.getHost() + returnUrl;
                        }
                        Intent intent = new Intent("com.meituan.fd.xiaodai.login");
                        intent.putExtra("phone", phone);
                        intent.putExtra("redirectUrl", redirectUrl);
                        String packageName = getPackageName();
                        if (!TextUtils.isEmpty(packageName)) {
                            intent.setPackage(packageName);
                        }
                        // If no activity in this package handles the login action, false is
                        // returned, so the URL is not intercepted and this screen stays open.
                        if (!resolveActivity(intent)) {
                            return false;
                        }
                        // ExitEvent is posted to the default EventBus before the login screen
                        // starts and this one finishes.
                        EventBus.getDefault().post(new ExitEvent());
                        startActivity(intent);
                        finish();
                        return true;
                    } else if ("/logout".equals(path)) {
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);
                        String logintoken = null;

                        // Uses the same domain rule as the host switch: a host containing
                        // "primary" gets ".primary.example", and others get ".secondary.example".
                        // The cookie is set under the base URL's host.
                        String cookieValue = String.format("_fdlogintoken=%s;Path=/;Domain=%s;Expires=%s;HttpOnly",
                                logintoken, urlUri.getHost().contains("primary") ? ".primary.example" : ".secondary.example", DateUtils.getExpires());
                        cookieManager.setCookie(baseUrlUri.getHost(), cookieValue);
                        CookieSyncManager.getInstance().sync();

                        final SharedPreferences preferences = MerchantActivity.this.getSharedPreferences("XIAODAI_USER_INFO_PRE", Activity.MODE_PRIVATE);
                        // The stored mobile is read before its key is removed, then handed to the
                        // login screen as the phone extra.
                        String mobile = preferences.getString("USER_INFO_MOBILE_KEY", null);
                        preferences.edit().remove("USER_INFO_MOBILE_KEY").apply();
                        Intent intent = new Intent("com.meituan.fd.xiaodai.login");
                        intent.putExtra("phone", mobile);
                        String packageName = getPackageName();
                        if (!TextUtils.isEmpty(packageName)) {
                            intent.setPackage(packageName);
                        }
                        if (!resolveActivity(intent)) {
                            return false;
                        }
                        EventBus.getDefault().post(new ExitEvent());
                        startActivity(intent);
                        finish();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(String url) {
                // Finishing the marked URL clears the mark. The web view is made visible after
                // every page finish, marked or not.
                if (!TextUtils.isEmpty(url) && url.equals(markUrl)) {
                    markUrl = null;
                }
                View webview = findViewById(ApiClient.getInstance().getKnb().webviewId());
                if (webview != null) {
                    webview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                // Only the URL pushed by onReloadUrl hides the web view; other pages start without
                // changing visibility.
                if (url.equals(markUrl)) {
                    View webview = findViewById(ApiClient.getInstance().getKnb().webviewId());
                    if (webview != null) {
                        webview.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities with CATEGORY_DEFAULT, the ones startActivity can
     * reach for an implicit intent. A null PackageManager counts as no match.
     */
    private boolean resolveActivity(Intent intent) {
        PackageManager packageManager = getPackageManager();
        if (packageManager == null) {
            return false;
        }
        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return true;
        }
        return false;
    }

    /**
     * tel, geo and mailto links start directly and return true. meituanxiaodai links are limited
     * to this package and return false with a toast when nothing here resolves. Every other
     * scheme, and a resolved meituanxiaodai link, is started for result with request code 110,
     * whose result comes back through onActivityResult. Any exception, such as no activity for the
     * scheme, is logged and yields false.
     */
    protected boolean handlerSchemaJump(Uri uri) {
        if (uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            String scheme = uri.getScheme();
            if ("tel".equals(scheme) || "geo".equals(scheme) || "mailto".equals(scheme)) {
                startActivity(intent);
                return true;
            }
            if ("meituanxiaodai".equals(scheme)) {
                String packageName = getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    intent.setPackage(packageName);
                }
                if (!resolveActivity(intent)) {
                    ToastUtils.getInstance().show("没有应用可执行此操作。");
                    return false;
                }
            }

            //不是上面三种则走系统跳转
            startActivityForResult(intent, 110);
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.log(this.getClass(), ex);
            return false;
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("aaa", "onNewIntent:");
        // A new intent delivered to this existing instance has its url loaded into the current web
        // view. Unlike onCreate, an empty url does nothing rather than falling back to the home
        // URL.
        Bundle arguments = handleIntent(intent);
        String url = arguments.getString("url");
        if (!TextUtils.isEmpty(url)) {
            ApiClient.getInstance().getKnb().loadUrl(url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onReloadUrl(ResultEvent resultEvent) {
        Log.d(TAG, "eventbus加载url:" + resultEvent.url);
        markUrl = resultEvent.url;
        ApiClient.getInstance().getKnb().loadUrl(resultEvent.url);
    }

    @Override
    protected int getLayoutId() {
        return b.a(R.layout.xiaodai_base_activity_knb_web_view);
    }

    private Bundle handleIntent(Intent intent) {
        // The url and title query parameters from the data URI go in first, then all extras are
        // copied over them, so an extra named url replaces the URI's. Data "...?url=a" with an
        // extra url of "b" gives url "b". A null intent gives an empty bundle.
        Bundle bundle = new Bundle();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String query = data.getQueryParameter("url");
                bundle.putString("url", query);

                String title = data.getQueryParameter("title");
                bundle.putString("title", title);
            }

            Bundle extras = intent.getExtras();
            if (extras != null) {
                bundle.putAll(extras);
            }
        }
        return bundle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The IKNB object is told after the superclass teardown.
        ApiClient.getInstance().getKnb().onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity only closes if the IKNB object closes it.
        ApiClient.getInstance().getKnb().onBackPressed();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The intercept always returns false, so a non-null fragment receives every permission
        // result.
        if (!onInterceptPermissionsResutl(requestCode, permissions, grantResults)) {
            if (knbFragment != null) {
                knbFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The IKNB object gets the first chance at each activity result, including code 110 from
        // handlerSchemaJump. The fragment only sees results that the IKNB object does not
        // intercept.
        if (!onInterceptActivityResutl(requestCode, resultCode, data)) {
            if (knbFragment != null) {
                knbFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private boolean onInterceptActivityResutl(int requestCode, int resultCode, Intent data) {
        return ApiClient.getInstance().getKnb().onInterceptActivityResutl(requestCode, resultCode, data);
    }

    private boolean onInterceptPermissionsResutl(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        return false;
    }
}
