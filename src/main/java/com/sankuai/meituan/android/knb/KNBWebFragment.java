/*
 * A fragment that passes its lifecycle to a KNBWebCompat and, once its view exists, loads its
 * "url" argument through the compat's web handler.
 */
package com.sankuai.meituan.android.knb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment showing a KNB page: the "url" argument, loaded once its view exists.
 */
public class KNBWebFragment extends Fragment {
    /**
     * Owns the page for the whole life of the fragment; every lifecycle call is forwarded to it.
     */
    protected final KNBWebCompat knbWebCompat = new KNBWebCompat();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        knbWebCompat.onCreate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return knbWebCompat.onCreateView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits for onViewCreated because the web handler needs the view that onCreateView
        // built; an empty url loads nothing.
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (!TextUtils.isEmpty(url)) {
            getWebHandler().loadUrl(url);
        }
    }

    public KNBWebCompat.WebHandler getWebHandler() {
        return knbWebCompat.getWebHandler();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        knbWebCompat.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The compat is torn down before the fragment's own destruction.
        knbWebCompat.onDestroy();
        super.onDestroy();
    }
}
