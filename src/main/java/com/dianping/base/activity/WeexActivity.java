/*
 * Hosts a WeexFragment in the weex_fragment container and builds its arguments from the launching
 * intent. Those arguments are the intent extras plus the url query parameter of the intent data
 * and that url's own query pairs. Activity results and back presses are handed to the fragment.
 */
package com.dianping.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.base.widget.TitleBar;
import com.dianping.diting.DTAnalytics;
import com.dianping.util.TextUtils;
import com.dianping.weex.fragment.WeexFragment;

public class WeexActivity extends MerchantActivity {
    private static final String TAG = WeexActivity.class.getSimpleName();
    WeexFragment mWeexFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mWeexFragment is set in onCreate; forwarding lets the fragment receive results of
        // activities it started.
        mWeexFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DTAnalytics.setAutoModeEnable(this, false);
        setContentView(R.layout.layout_activity_weex);
        initWeexFragment();
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }


    private void initWeexFragment() {
        mWeexFragment = (WeexFragment) Fragment.instantiate(this, WeexFragment.class.getName(), getWeexFragmentBundle());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.weex_fragment, mWeexFragment, "weex_fragment");
        transaction.commit();
    }

    protected Bundle getWeexFragmentBundle() {
        Bundle bundle = new Bundle();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bundle.putAll(extras);
        }

        Uri uri = getIntent().getData();
        if (uri != null) {
            try {
                String url = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(url)) {
                    bundle.putString("url", url);
                    String substring = url.substring(url.indexOf("?") + 1);
                    String[] split = substring.split("&");
                    for (String pair : split) {
                        String[] kv = pair.split("=");
                        if (kv.length > 1) {
                            bundle.putString(kv[0], kv[1]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bundle;
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back entirely; super is not called, so the activity does not finish
        // here by itself.
        if (mWeexFragment != null) {
            mWeexFragment.goBack();
        }
    }
}
