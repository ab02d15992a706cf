/*
 * Full-screen host for a web page whose view, WebView and back handling come from a KNBWebCompat
 * instance. onCreate drives that instance through its creation steps and installs a back listener.
 * The activity-result and permission-result callbacks and the start, resume, pause, stop and
 * destroy callbacks run the superclass first and then forward to the instance.
 */
package com.meituan.android.yoda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.KNBWebCompactFactory;
import com.sankuai.meituan.android.knb.KNBWebCompat;

public final class YodaKNBActivity extends AppCompatActivity {

    /**
     * Created with the activity object, so it exists before onCreate passes the intent extras to
     * it.
     */
    private final KNBWebCompat mKnbWebCompat = KNBWebCompactFactory.getKNBCompact(0);

    WebView mWebView;

    static {
        com.meituan.android.paladin.b.a("fc6dabdf384aeb104891c12b14b27b45");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKnbWebCompat.onCreate(this.getApplicationContext(), this.getIntent().getExtras());
        View rootView = mKnbWebCompat.onCreateView(this.getLayoutInflater(), null);
        // Fetched after onCreateView, once the view hierarchy that holds the WebView has been
        // built.
        mWebView = mKnbWebCompat.getWebView();
        this.setContentView(rootView);
        // Runs after setContentView, so the root view is already the activity's content when this
        // step runs.
        mKnbWebCompat.onActivityCreated(savedInstanceState);
        mKnbWebCompat.getWebHandler().setBackClickListener(this::onBackClick);
    }

    /**
     * A back press steps back through the page history while the WebView has one. With no WebView
     * or no history it closes the activity.
     */
    final void onBackClick(View v) {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mKnbWebCompat.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mKnbWebCompat.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mKnbWebCompat.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mKnbWebCompat.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mKnbWebCompat.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mKnbWebCompat.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mKnbWebCompat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
