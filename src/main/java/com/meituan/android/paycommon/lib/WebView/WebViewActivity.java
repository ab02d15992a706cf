/*
 * Opens a URL in the pay web fragment. openWithLinkedUrl puts the URL in the intent. onCreate
 * passes it to a new fragment as that fragment's URL argument, unless the framework has already
 * restored a fragment into R.id.content. Back asks that fragment first.
 */
package com.meituan.android.paycommon.lib.WebView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.sankuai.android.webview.BaseWebFragment;

/**
 * The pay pages' web page (help, agreements, details): the pay H5 fragment with its JS bridge on
 * the URL it is given. Back goes back in the page's history first.
 */
public class WebViewActivity extends PayBaseActivity {

    public static final String EXTRA_URL = "url";

    private WebViewFragment fragment;

    public static void openWithLinkedUrl(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycommon__activity_base_fragment);
        // After recreation, the fragment manager has already put the old fragment back, so it is
        // found here instead of a second one being added.
        fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = new WebViewFragment();
            Bundle args = new Bundle();
            args.putString(BaseWebFragment.ARG_URL, getIntent().getStringExtra(EXTRA_URL));
            fragment.setArguments(args);
            // commitAllowingStateLoss lets the commit go through even after state has been saved,
            // at the cost of the change not being saved in that case.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is used up by going back in the page's history; only at the first page does the
        // activity close.
        if (fragment != null && fragment.canGoBack()) {
            fragment.goBack();
            return;
        }
        super.onBackPressed();
    }
}
