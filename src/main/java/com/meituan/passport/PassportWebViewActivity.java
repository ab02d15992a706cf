/*
 * Hosts a web page inside a login-themed activity by handing all page work to a delegate object.
 * onCreate looks for a "url" extra or query parameter, finishes at once if none is present, and
 * otherwise builds the delegate's page, view and restored state. Every lifecycle, result,
 * permission and back callback is then forwarded to that delegate.
 */
package com.meituan.passport;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.KnbDelegate;
import com.sankuai.meituan.android.knb.PageFactory;
import com.sankuai.meituan.android.knb.util.UriParamParser;

/**
 * 网页 Activity
 */
public class PassportWebViewActivity extends BaseActivity {

    static {
        PaladinResources.register("c51acdfab80015146e7b683166b0d5dd");
    }

    /**
     * Created once per activity instance; page type 1 is passed as given, and every callback below
     * forwards to this one instance.
     */
    private KnbDelegate mKnbWebCompat = PageFactory.create(1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = null;
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        } else {
            Uri uri = getIntent().getData();
            if (uri != null && uri.getPath() != null) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("url"))) {
                    url = uri.getQueryParameter("url");
                }
            }
        }

        // Returning here skips initPage and setContentView, so no page is ever built for a missing
        // address.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // The page is initialized before its view is created, and saved state is restored only
        // once that view exists.
        mKnbWebCompat.initPage(this, handleIntent());
        setContentView(mKnbWebCompat.createView(getLayoutInflater(), null));
        mKnbWebCompat.restoreState(savedInstanceState);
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mKnbWebCompat.saveState(outState);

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

    @Override
    public void onBackPressed() {
        // super is not called, so whether the activity closes is left to the delegate.
        mKnbWebCompat.onBackPressed();
    }

    @Override
    protected void setTheme() {
        setTheme(R.style.LoginTheme);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up button follows the same back path as the hardware key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Merges intent extras and data URI parameters into one fresh bundle for the delegate; an
     * exception while copying extras is ignored and URI parsing still runs.
     */
    protected Bundle handleIntent() {
        Bundle bundle = new Bundle();
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null) {
            try {
                bundle.putAll(intentBundle);
            } catch (Exception ignored) {
            }
        }

        Uri uri = getIntent().getData();
        if (uri != null) {
            UriParamParser.parse(uri, bundle);
        }
        return bundle;
    }

}
