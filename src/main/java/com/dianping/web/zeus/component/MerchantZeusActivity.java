/*
 * Hosts a single web fragment and builds that fragment's arguments from the launching intent's
 * extras and the query of its data URI. Activity results, back presses, login results and the GA
 * page name are all passed on to the fragment. onNewGAPager skips its first call and from then on
 * asks the fragment to report.
 */
package com.dianping.web.zeus.component;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.util.Log;
import com.dianping.zeus.ui.ZeusFragment;

import java.net.URLDecoder;

public class MerchantZeusActivity extends MerchantActivity {

    public static final String TAG = MerchantZeusActivity.class.getSimpleName();
    public ZeusFragment mZeusWebFragment;
    /**
     * Stays false until the first onNewGAPager call, which only sets it.
     */
    public boolean mIsUtmGAUploaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(com.dianping.dppos.R.layout.activity_merchant_zeus_web);

        //fragment还在，fragment不能通过variable来拿到,重新配置的时候，variable为空
        mZeusWebFragment = (ZeusFragment) getSupportFragmentManager().findFragmentByTag("merchant_zeus_web_fragment");
        if(mZeusWebFragment == null) {
            // Subclasses choose the fragment type through getEfteFragmentClass; the cast relies on
            // it returning a MerchantZeusFragment subclass.
            mZeusWebFragment = (MerchantZeusFragment) Fragment.instantiate(this, getEfteFragmentClass().getName(), handleIntent());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // This tag must match the one used in the lookup above.
            transaction.replace(com.dianping.dppos.R.id.root_view, mZeusWebFragment, "merchant_zeus_web_fragment");
            transaction.commit();
        }
    }

    protected Bundle handleIntent() {
        Bundle bundle = new Bundle();
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            // Extras are copied first, so query pairs with the same key overwrite them.
            bundle.putAll(extras);
        }

        Uri uri = getIntent().getData();
        try {
            if (uri != null) {
                String params = uri.getEncodedQuery();
                if (!TextUtils.isEmpty(params)) {
                    int urlIndex = params.indexOf("url=");
                    int askIndex = params.indexOf("?");
                    if (urlIndex == 0 && askIndex > urlIndex) {// 如果开头结尾都是URL的。
                        bundle.putString("url", URLDecoder.decode(params.substring(4)));
                    } else {
                        if (urlIndex > 0 && askIndex > urlIndex) {
                            bundle.putString("url", Uri.decode(params.substring(urlIndex + 4)));
                            params = params.substring(0, urlIndex);
                        }

                        String[] pas = params.split("&");
                        for (String pa : pas) {
                            // The limit of 2 keeps any "=" inside a value; parts with no "=" are
                            // dropped.
                            String[] tmp = pa.split("=", 2);
                            if (tmp.length > 1)
                                bundle.putString(URLDecoder.decode(tmp[0]), URLDecoder.decode(tmp[1]));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure is logged, and the keys already added stay in the bundle.
            Log.e(TAG, e.toString());
        }
        return bundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mZeusWebFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Default back handling is not called here; the title bar's left-button click handles it
        // instead.
        mZeusWebFragment.getTitleBarHost().performLLClick();
    }

    @Override
    public MerchantActivity.ActionBarType actionBarType() {
        return MerchantActivity.ActionBarType.NONE;
    }

    @Override
    public void onNewGAPager() {
        // With the flag set, every call after the first makes the fragment report a page view.
        if (mIsUtmGAUploaded) {
            mZeusWebFragment.ga();
        }
        mIsUtmGAUploaded = true;
    }

    @Override
    public String getGAPageName() {
        // Relies on the fragment being a MerchantZeusFragment, as created in onCreate.
        return ((MerchantZeusFragment) mZeusWebFragment).getGAPageName();
    }

    /**
     * 登陆成功之后的回调
     *
     * @param isSuccess 是否登陆成功
     * @return 是否处理拦截处理了
     */
    protected boolean onLogin(boolean isSuccess) {
        ((MerchantZeusFragment) mZeusWebFragment).onLogin(isSuccess);
        // Always reports the login as handled.
        return true;
    }


    protected Class<? extends MerchantZeusFragment> getEfteFragmentClass() {
        return MerchantZeusFragment.class;
    }
}
