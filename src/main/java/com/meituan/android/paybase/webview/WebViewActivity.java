/*
 * Hosts one PayBaseWebViewWithTitansFragment in the content container and forwards activity
 * results, back presses and permission results to it. Static helpers start it with a url extra. On
 * creation, handleIntent merges the intent extras with parameters parsed from the intent's data
 * URI into one Bundle, which becomes the fragment's arguments.
 */
package com.meituan.android.paybase.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.activity.PayBaseActivity;

import java.net.URLDecoder;

/**
 * description: 承载PayBaseWebViewWithTitansFragment的容器 只负责加载不作处理
 */
public class WebViewActivity extends PayBaseActivity {

    protected PayBaseWebViewWithTitansFragment mKnbFragment;
    /**
     * Bundle key for the page address, used both by the static launchers and by handleIntent when
     * it parses a data URI.
     */
    public static final String KEY_URL = "url";
    /**
     * url= key
     */
    public static final String KEY_URL_EQUAL = KEY_URL+"=";

    public static void openWithLinkedUrl(Context context, String linkedUrl) {
        if (TextUtils.isEmpty(linkedUrl)) {
            return;
        }
        final Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_URL, linkedUrl);
        intent.setPackage(context.getPackageName());
        intent.putExtras(bundle);
        // A non-Activity context such as an Application has no task of its own, and Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openWithLinkedUrlForResult(Activity activity, String linkedUrl,int requestCode) {
        if (TextUtils.isEmpty(linkedUrl)) {
            return;
        }
        final Intent intent = new Intent(activity, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_URL, linkedUrl);
        intent.setPackage(activity.getPackageName());
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,requestCode);
    }

    public static void openWithLinkedUrlForResult(Fragment fragment, String linkedUrl,int requestCode) {
        if (TextUtils.isEmpty(linkedUrl)) {
            return;
        }
        final Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_URL, linkedUrl);
        intent.setPackage(fragment.getActivity().getPackageName());
        intent.putExtras(bundle);
        // The result is delivered to this fragment's onActivityResult.
        fragment.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paybase__layout_content);
        init();
    }

    @SuppressWarnings("ConstantConditions")
    protected void init() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        mKnbFragment = getFragment();
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of the transaction not being kept in that saved state.
        getSupportFragmentManager().beginTransaction().add(R.id.content, mKnbFragment).commitAllowingStateLoss();
    }

    /**
     * Subclasses can override this to supply another fragment; the bundle from handleIntent
     * becomes its arguments.
     */
    protected PayBaseWebViewWithTitansFragment getFragment() {
        return (PayBaseWebViewWithTitansFragment) Fragment.instantiate(this,
                PayBaseWebViewWithTitansFragment.class.getName(), handleIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mKnbFragment is set by init during onCreate, so this and the other forwards rely on
        // onCreate having run.
        mKnbFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so whether the activity closes on back is left to the fragment.
        mKnbFragment.onBackPressed();
    }

    /**
     * 处理intent获取统一的bundle 只支持scheme 和 activity两种跳转方式
     */

    protected Bundle handleIntent() {
        // Extras are copied first, so a url parsed from the data URI overwrites a url extra.
        final Bundle bundle = new Bundle();

        final Bundle intentBundle = getIntent().getExtras();

        if (intentBundle != null) {
            bundle.putAll(intentBundle);
        }

        final Uri uri = getIntent().getData();
        if (uri != null) {
            try {
                final String queryString = uri.getEncodedQuery();
                if (!TextUtils.isEmpty(queryString)) {
                    final int urlIndex = queryString.indexOf(KEY_URL_EQUAL);
                    final int queryIndex = queryString.indexOf("?");
                    if (urlIndex == 0 && queryIndex > urlIndex) {//url 传入在开头，其后的部分整体作为url
                        bundle.putString(KEY_URL, URLDecoder.decode(queryString.substring(KEY_URL_EQUAL.length())));
                    } else {
                        String commonQueryString = queryString;
                        if (urlIndex > 0 && queryIndex > urlIndex) {
                            // url= 之后的部分整体作为url，之前的部分按普通参数解析
                            bundle.putString(KEY_URL, URLDecoder.decode(queryString.substring(urlIndex + KEY_URL_EQUAL.length())));
                            commonQueryString = queryString.substring(0, urlIndex);
                        }
                        String[] params = commonQueryString.split("&");
                        for (String param : params) {
                            String[] paramPair = param.split("=");
                            if (paramPair.length > 1) {
                                bundle.putString(paramPair[0], URLDecoder.decode(paramPair[1]));
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Any parsing exception is swallowed, and the bundle keeps whatever was put before it.
        return bundle;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mKnbFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
