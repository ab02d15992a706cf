/*
 * Shows a web page inside an activity by forwarding each lifecycle, activity-result and permission
 * callback to a web-compat object created in the constructor, so that object exists before any
 * callback arrives. In onCreate, handleIntent turns the launching intent into a start bundle. The
 * activity then registers itself as the web-view client listener, creates the web view, and wraps
 * it with EhCoreWrapper using the bundle's url. The onWebCompatViewCreated hook can then replace
 * the view before it is set as content. Each finished page load calls EhCoreWrapper.autoShow.
 */
package com.sankuai.ehcore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;

import com.sankuai.ehcore.util.UrlUtils;
import com.sankuai.meituan.android.knb.KNBWebCompactFactory;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.listener.WebViewClientListener;

public class EHBaseKNBWebActivity extends AppCompatActivity implements WebViewClientListener {

    protected KNBWebCompat mKnbWebCompat;
    public static final String KEY_URL = "url";
    /**
     * Marker searched for in the encoded query; its index is where the embedded url parameter
     * starts.
     */
    public static final String KEY_URL_EQUAL = KEY_URL + "=";

    public EHBaseKNBWebActivity() {
        mKnbWebCompat = KNBWebCompactFactory.getKNBCompact(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = handleIntent();
        mKnbWebCompat.setOnWebViewClientListener(this);
        mKnbWebCompat.onCreate(this, bundle);
        View view = mKnbWebCompat.onCreateView(getLayoutInflater(), null);
        // Subclasses get the already wrapped view, not the raw one from onCreateView, and whatever
        // they return becomes the content view.
        view = onWebCompatViewCreated(EhCoreWrapper.wrap(this, view, mKnbWebCompat,
                bundle.getString(KEY_URL)));
        setContentView(view);
        mKnbWebCompat.onActivityCreated(savedInstanceState);
    }

    /**
     * Default returns the view unchanged; override it to add to or replace the view around the web
     * content.
     */
    protected View onWebCompatViewCreated(View view) {
        return view;
    }

    protected void onWebCompatCreated() {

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
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mKnbWebCompat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPageStarted(String url, Bitmap icon) {
    }

    @Override
    public void onPageFinished(String url) {
        // Runs on every finished load, including later navigations in the same page, not only the
        // first.
        EhCoreWrapper.autoShow(this);
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error) {

    }

    /**
     * Builds the start bundle in a fixed order: first the intent extras, then a forced progress
     * color, then the whole data URI under url, which the query parsing may then replace. Later
     * writes overwrite earlier keys, so query parameters win over extras with the same name.
     */
    protected Bundle handleIntent() {
        Bundle bundle = new Bundle();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            bundle.putAll(extras);
        }

        // 进度条设为透明
        bundle.putString("progresscolor", "#00000000");

        Uri data = getIntent().getData();
        if (data != null) {
            try {
                // Default target: the whole data URI, kept when the query has no usable url
                // parameter.
                bundle.putString(KEY_URL, data.toString());
                String query = data.getEncodedQuery();
                if (!TextUtils.isEmpty(query)) {
                    int urlStart = query.indexOf(KEY_URL_EQUAL);
                    int queryStart = query.indexOf("?");

                    //防止url=https://www.host.example?p1=v1&p2=v2类型字符串
                    if (urlStart == 0 && queryStart > urlStart) {
                        query = query.substring(KEY_URL_EQUAL.length());
                        bundle.putString(KEY_URL, UrlUtils.decodeUrl(query));
                    } else {
                        // .. &url=https://www.host.example...&queryparam2=v2
                        if (urlStart > 0 && queryStart > urlStart) {
                            bundle.putString(KEY_URL, UrlUtils.decodeUrl(query.substring(urlStart + KEY_URL_EQUAL.length())));
                            // queryparam1=k1&queryparam2=v2
                            query = query.substring(0, urlStart);
                        }
                        // Each pair is split at its first = only, so values may contain =, and
                        // pairs without = are dropped. A plain url=value pair reached here
                        // replaces the whole-URI default, with its value ending at the next &.
                        String[] params = query.split("&");
                        for (String param : params) {
                            String[] kv = param.split("=", 2);
                            if (kv.length > 1) {
                                bundle.putString(kv[0], UrlUtils.decodeUrl(kv[1]));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                //do nothing;
            }
        }
        return bundle;
    }
}
