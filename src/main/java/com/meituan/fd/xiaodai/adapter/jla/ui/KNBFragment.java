/*
 * Fragment that hosts a web container held in mKnbWebCompat and forwards each lifecycle,
 * activity-result and permission callback to it, always after calling super. onCreate must run
 * before onCreateView. It registers the fragment with the container and installs a UI manager with
 * the back icons and an XDH5TitleBar, so the page chrome is set before the view exists. Callers
 * supply a WebViewClientListener and a URL through the two public setters.
 */
package com.meituan.fd.xiaodai.adapter.jla.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.titans.ui.TitansUIManager;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebCompactFactory;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.listener.WebViewClientListener;

public class KNBFragment extends Fragment {
    /**
     * Created at field initialization, so each fragment instance owns one container for its whole
     * life. The argument is passed as is to the factory.
     */
    private final KNBWebCompat mKnbWebCompat = KNBWebCompactFactory.getKNBCompact(1);

    static {
        b.a("960eda799a7ee9ab0f16e61bb61addd7");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKnbWebCompat.onCreate(this);
        TitansUIManager ui = new TitansUIManager();
        // The same icon serves as both the default and the custom back icon.
        ui.setBackIconId(R.mipmap.jla_xiaodai_ic_back);
        ui.setCustomBackIconId(R.mipmap.jla_xiaodai_ic_back);
        XDH5TitleBar titleBar = new XDH5TitleBar(getActivity());
        titleBar.setBackgroundColor(Color.parseColor("#FFFCFCFC"));
        ui.setDefaultTitleBar(titleBar);
        mKnbWebCompat.getWebSettings().setUIManager(ui);
    }

    public void setOnWebViewClientListener(WebViewClientListener listener) {
        mKnbWebCompat.setOnWebViewClientListener(listener);
    }

    public void loadUrl(String url) {
        // Null or empty URLs are dropped rather than passed to the container.
        if(!TextUtils.isEmpty(url)){
            mKnbWebCompat.loadUrl(url);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.mKnbWebCompat.onCreateView(inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mKnbWebCompat.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mKnbWebCompat.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mKnbWebCompat.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mKnbWebCompat.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mKnbWebCompat.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mKnbWebCompat.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mKnbWebCompat.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mKnbWebCompat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Always reports the press as handled by returning true, whatever the container did with it,
     * so a caller that checks the result will never run its own back handling.
     */
    public boolean onBackPressed() {
        mKnbWebCompat.onBackPressed();
        return true;
    }
}
