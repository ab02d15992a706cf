/*
 * Hosts one web fragment and passes it arguments built from the launching intent's extras and URI
 * query. Subclasses choose the fragment's type and title-bar visibility through
 * getZeusFragmentClass and showZeusTitleBar. onCreate must run first, since it sets
 * mZeusWebFragment, which the result, back, analytics and login callbacks all forward to.
 */
package com.dianping.merchant.t.zeus.component;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.util.Log;

import java.net.URLDecoder;

public class FlexibleZeusActivity extends MerchantActivity {

    public static final String TAG = FlexibleZeusActivity.class.getSimpleName();

    public FlexibleZeusFragment mZeusWebFragment;
    public boolean mIsUtmGAUploaded = false;

    protected boolean showZeusTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_merchant_zeus_web);
        // On recreation the fragment manager restores the fragment under this tag, so a new one is
        // built only on first launch and root_view never holds two.
        mZeusWebFragment = (FlexibleZeusFragment) this.getSupportFragmentManager().findFragmentByTag("nova_flex_zeus_web_fragment");
        if (mZeusWebFragment == null) {
            mZeusWebFragment = (FlexibleZeusFragment) Fragment.instantiate(this, getZeusFragmentClass().getName(), handleIntent());
            // Set before the commit so the flag is in place before the fragment builds its title
            // bar.
            mZeusWebFragment.setShowTitleBar(showZeusTitleBar());

            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.root_view, mZeusWebFragment, "nova_flex_zeus_web_fragment");
            transaction.commit();
        }
    }

    protected Bundle handleIntent() {
        Bundle bundle = new Bundle();

        Bundle params = getIntent().getExtras();
        if (params != null) {
            bundle.putAll(params);
        }

        Uri data = getIntent().getData();
        try {
            if (data != null) {
                String query = data.getEncodedQuery();
                if (!TextUtils.isEmpty(query)) {

                    int urlIndex = query.indexOf("url=");
                    int queMIdx = query.indexOf("?");

                    if (urlIndex == 0 && queMIdx > urlIndex) {
                        bundle.putString("url", URLDecoder.decode(query.substring(4)));
                    } else {
                        if (urlIndex > 0 && queMIdx > urlIndex) {
                            bundle.putString("url", URLDecoder.decode(query.substring(urlIndex + 4)));
                            query = query.substring(0, urlIndex);
                        }
                        String p[] = query.split("&");
                        int length = p.length;
                        for (int i = 0; i < length; i++) {
                            String[] kv = p[i].split("=", 2);
                            if (kv.length > 1) {
                                bundle.putString(kv[0], URLDecoder.decode(kv[1]));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A malformed escape stops parsing here, but keys already put stay in the returned
            // bundle.
            Log.e(TAG, e.toString());
        }
        return bundle;
    }

    protected Class<? extends FlexibleZeusFragment> getZeusFragmentClass() {
        return FlexibleZeusFragment.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mZeusWebFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        mZeusWebFragment.getTitleBarHost().performLLClick();
    }

    @Override
    public void onNewGAPager() {
        // The first call only sets the flag; from the second call onward the fragment reports the
        // page view itself.
        if (mIsUtmGAUploaded) {
            mZeusWebFragment.ga();
        }
        mIsUtmGAUploaded = true;
    }

    @Override
    public String getGAPageName() {
        return mZeusWebFragment.getGAPageName();
    }

    protected boolean onLogin(boolean isSuccess) {
        mZeusWebFragment.onLogin(isSuccess);
        return true;
    }
}
