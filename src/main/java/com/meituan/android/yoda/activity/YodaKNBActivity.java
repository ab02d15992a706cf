package com.meituan.android.yoda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.l;
import com.sankuai.meituan.android.knb.m;

/**
 * Hosts a web page. Each lifecycle event, activity result and permission result is passed to
 * mKnbWebCompat after the framework call.
 */
public final class YodaKNBActivity extends AppCompatActivity {

    private final m mKnbWebCompat = l.a(0);

    WebView mWebView;

    static {
        com.meituan.android.paladin.b.a("fc6dabdf384aeb104891c12b14b27b45");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKnbWebCompat.a(this.getApplicationContext(), this.getIntent().getExtras());
        View rootView = mKnbWebCompat.a(this.getLayoutInflater(), null);
        // May be null, so onBackClick checks it before use.
        mWebView = mKnbWebCompat.j();
        this.setContentView(rootView);
        mKnbWebCompat.b(savedInstanceState);
        // Back clicks are routed to onBackClick.
        mKnbWebCompat.a(this::onBackClick);
    }

    /**
     * Steps back through the page history first. The activity finishes only when there is no
     * history or no web view.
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
        mKnbWebCompat.a();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mKnbWebCompat.b();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mKnbWebCompat.c();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mKnbWebCompat.d();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mKnbWebCompat.e();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mKnbWebCompat.a(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mKnbWebCompat.a(requestCode, permissions, grantResults);
    }
}
