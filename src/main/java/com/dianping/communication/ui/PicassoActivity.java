package com.dianping.communication.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dianping.base.ParrotPicassoFragment;
import com.dianping.dppos.R;

public class PicassoActivity extends FragmentActivity {
    private Fragment picassoFragment = null;

    static {
        com.meituan.android.paladin.b.a("d8985c7a361db38a7a0faa188148b51c");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.dianping.diting.DTAnalytics.setAutoModeEnable(this, false);
        setContentView(com.meituan.android.paladin.b.a(R.layout.activity_parrot_picasso));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Reuses a fragment already registered under the tag, as after the activity is recreated,
        // and creates one only otherwise.
        picassoFragment = getPicassoFragment();
        picassoFragment.setArguments(getFragmentBundle());
        ft.replace(R.id.root_view, picassoFragment, "picasso_fragment");
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // picassoFragment is set in onCreate, so results reach the fragment attached there.
        picassoFragment.onActivityResult(requestCode, resultCode, data);
    }

    public Fragment getPicassoFragment() {
        picassoFragment = getSupportFragmentManager()
                .findFragmentByTag("picasso_fragment");
        if (picassoFragment == null) {
            picassoFragment = getPicassoFragmentInstance();
        }
        return picassoFragment;
    }

    /**
     * Overridable hook that picks the fragment type created when none exists under the tag.
     */
    public ParrotPicassoFragment getPicassoFragmentInstance() {
        return new ParrotPicassoFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取Fragment初始化参数
     *
     * @return 根据Activity传入的参数，构建Bundle，并返回
     */
    protected Bundle getFragmentBundle() {
        // Extras go in first, so keys parsed from the URL replace extras of the same name.
        Bundle result = new Bundle();
        Bundle idinfo = getIntent().getExtras();
        if (idinfo != null) {
            result.putAll(idinfo);
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            // extract param from url
            try {
                String param = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(param)) {
                    result.putString("url", param);
                    param = param.substring(param.indexOf("?") + 1);
                    String[] sArr = param.split("&");
                    for (String s : sArr) {
                        String[] split = s.split("=");
                        if (split.length > 1) {
                            result.putString(split[0], split[1]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 拦截点击返回按钮事件，交给ParrotPicassoFragment处理返回
     */
    @Override
    public void onBackPressed() {
        // The press never reaches super, so the activity closes only if goBack closes it; with any
        // other fragment type a back press does nothing.
        if (picassoFragment != null && picassoFragment instanceof ParrotPicassoFragment) {
            ((ParrotPicassoFragment) picassoFragment).goBack();
        }
    }

    @Override
    // 拦截 dpmer://home，除非 source=1
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            Uri uri = intent.getData();
            // A URI without an authority or scheme throws here, is caught, and the start goes
            // ahead.
            if (uri != null && uri.getAuthority().equals("home")
                    && uri.getScheme().equals("dpmer")
                    && (intent.getExtras() == null || intent.getExtras()
                    .getInt("source") != 1)) {
                // Blocked starts return silently, so the caller gets no result.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.startActivityForResult(intent, requestCode);
    }

}
