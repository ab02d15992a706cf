package com.dianping.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dianping.base.PicassoFragment;
import com.dianping.dppos.R;
import com.dianping.util.TextUtils;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.LogUtils3;
import com.meituan.android.paladin.b;

public class PicassoActivity extends MerchantActivity {
    static {
        b.a("d6baff850f3afc5b32dac5b3522aeceb");
    }

    /**
     * Set by getPicassoFragment, and reused from the fragment manager when one with the tag
     * already exists.
     */
    private Fragment picassoFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.dianping.diting.DTAnalytics.setAutoModeEnable(this, false);

        hideTitleBar();

        setContentView(b.a(R.layout.activity_picasso));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        picassoFragment = getPicassoFragment();
        picassoFragment.setArguments(getFragmentBundle());
        transaction.replace(R.id.root_view, picassoFragment, "picasso_fragment");
        transaction.commit();
    }

    @Override
    protected boolean needTitleBarShadow() {
        // getFragmentBundle builds a fresh bundle on each call; a "notitlebar" value of "1" from
        // extras or from the url turns the shadow off.
        if ("1".equals(getFragmentBundle().getString("notitlebar"))) {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        picassoFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A fragment already registered under the tag, for example after the activity is recreated, is
     * reused instead of adding a second one; otherwise the overridable factory makes a new one.
     */
    public Fragment getPicassoFragment() {
        picassoFragment = getSupportFragmentManager().findFragmentByTag("picasso_fragment");
        if (picassoFragment == null) {
            picassoFragment = getPicassoFragmentInstance();
        }
        return picassoFragment;
    }

    /**
     * Subclasses override this to supply a PicassoFragment subtype.
     */
    public PicassoFragment getPicassoFragmentInstance() {
        return new PicassoFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Example: url "page?a=1&b=2" stores url, a=1 and b=2, and these overwrite extras with the
     * same keys. A url with no '?' gives indexOf -1 + 1 = 0, so the whole string is parsed: "a=1"
     * gives a=1. A pair such as "c" is dropped, and "c=x=y" stores c=x, since only the first two
     * split parts are used.
     */
    protected Bundle getFragmentBundle() {
        Bundle mBundle = new Bundle();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mBundle.putAll(bundle);
        }

        Uri uri = getIntent().getData();
        if (uri != null) {
            try {
                String url = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(url)) {
                    mBundle.putString("url", url);
                    String params = url.substring(url.indexOf("?") + 1);
                    String[] paramsStr = params.split("&");
                    for (String s : paramsStr) {
                        String[] paramStr = s.split("=");
                        if (paramStr.length > 1) {
                            mBundle.putString(paramStr[0], paramStr[1]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mBundle;
    }

    @Override
    public void onBackPressed() {
        // The back press goes only to the fragment's goBack; the default back handling is not
        // called here.
        if (picassoFragment != null && picassoFragment instanceof PicassoFragment) {
            ((PicassoFragment) picassoFragment).goBack();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                if (uri.getAuthority().equals("home") && uri.getScheme().equals("dpmer")) {
                    if (intent.getExtras() == null || intent.getExtras().getInt("source") != 1) {
                        AppNavigator.loadMainTab(this);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils3.logError(e.getLocalizedMessage());
        }

        super.startActivityForResult(intent, requestCode);
    }
}
