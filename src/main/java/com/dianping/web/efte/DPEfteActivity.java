/*
 * Hosts a web fragment and routes back navigation through WebView history and the page's own
 * JavaScript. onCreate reuses a fragment found by tag or builds one whose arguments come from
 * handleIntent, which merges the Intent's extras with parameters parsed from its data URI query.
 * The back key and the home arrow first go back in WebView history. Otherwise onBackPressed asks
 * the page whether window.Efte.action.back exists and calls it, and falls back to default back
 * handling when it does not. The close button skips the history step and calls onBackPressed.
 */
package com.dianping.web.efte;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.fragment.MerchantWebFragment;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dppos.R;
import com.dianping.efte.EfteCore;
import com.dianping.efte.util.EfteLog;
import com.dianping.efte.web.EfteWebFragment;
import com.dianping.widget.view.GAUserInfo;

import java.net.URLDecoder;

public class DPEfteActivity extends MerchantActivity {

    protected DPEfteFragment dpEfteFragment;

    /**
     * Calls the page's back action only if each object on its path exists, so injecting it does
     * not throw inside the page.
     */
    private final String actionBackJs = "javascript:(function(){window.Efte && window.Efte.action"
            + " && window.Efte.action.back && window.Efte.action.back();})()";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 以fragment方式使用dpEFteFragment
        super.setContentView(R.layout.dp_efte_activity);
        // The fragment can still exist under this tag after recreation; a failed lookup or cast is
        // ignored and a new fragment is made.
        try {
            dpEfteFragment = (DPEfteFragment) getSupportFragmentManager().findFragmentByTag(
                    "dp_efte_fragment");
        } catch (Exception e) {
        }
        if (dpEfteFragment == null) {
            dpEfteFragment = this.getEfteWebFragment();
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.root_view, dpEfteFragment, "dp_efte_fragment");
            transaction.commit();
        }
        dpEfteFragment
                .setOnWebViewBackStatusChangeListener(new EfteWebFragment.OnWebViewBackStatusChangeListener() {
                    @Override
                    public void onBackStatusChanged(WebView webview, boolean canGoBack) {
                        // 能后退时显示叉号，否则隐藏
                        if (actionBar() != null
                                && actionBar().findViewById(R.id.home_as_close) != null) {
                            actionBar().findViewById(R.id.home_as_close).setVisibility(
                                    canGoBack ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onCreateActionBar(DSActionBar actionBar) {
        // 设置头部图片
        View homeView = getLayoutInflater().inflate(R.layout.home_as_up, null, false);
        // Sends a synthetic back-key ACTION_UP through onKeyDown so the arrow first steps back
        // through WebView history, as the hardware key does.
        homeView.findViewById(R.id.home_as_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_BACK));
            }
        });
        // Bypasses WebView history and goes straight to onBackPressed.
        homeView.findViewById(R.id.home_as_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setCustomHomeAsUpView(homeView, null);
    }

    /**
     * Returns all Intent extras plus query parameters from the data URI, decoded with the Efte
     * charset; URI values overwrite extras with the same key. A "url" parameter takes the rest of
     * the query, because its value may contain its own "?" and "&". On a decoding error the
     * exception is logged and entries added so far are kept.
     */
    public Bundle handleIntent() {
        Bundle args = new Bundle();
        if (getIntent().getExtras() != null) {
            args.putAll(getIntent().getExtras());
        }
        Uri data = getIntent().getData();

        try {
            if (data != null) {
                String query = data.getEncodedQuery();
                if (!TextUtils.isEmpty(query)) {
                    int indexUrl = query.indexOf("url=");
                    int indexQus = query.indexOf("?");
                    // Example: query "url=x?a=1&b=2" gives url "x?a=1&b=2", and nothing else is
                    // parsed.
                    if (indexUrl == 0 && indexQus > indexUrl) {
                        args.putString("url", URLDecoder.decode(query.substring(4), EfteCore
                                .getInstance().charsetName()));
                    } else {
                        // Example: "id=5&url=x?a=1" gives url "x?a=1", and only "id=5&" is then
                        // split into further pairs.
                        if (indexUrl > 0 && indexQus > indexUrl) {
                            args.putString(
                                    "url",
                                    URLDecoder.decode(query.substring(indexUrl + 4), EfteCore
                                            .getInstance().charsetName()));
                            query = query.substring(0, indexUrl);
                        }
                        // When no "?" follows url=, the url pair is decoded here like any other.
                        // Pairs without "=" are skipped, and the split limit of 2 keeps any later
                        // "=" in the value.
                        String[] pas = query.split("&");
                        for (String p : pas) {
                            String[] tmp = p.split("=", 2);
                            if (tmp.length > 1) {
                                String charset = EfteCore.getInstance().charsetName();
                                args.putString(URLDecoder.decode(tmp[0], charset),
                                        URLDecoder.decode(tmp[1], charset));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            EfteLog.e(e.getLocalizedMessage());
        }
        return args;
    }

    /**
     * Creates the fragment only once, with handleIntent's Bundle as its arguments.
     */
    public DPEfteFragment getEfteWebFragment() {
        if (dpEfteFragment == null) {
            dpEfteFragment = (DPEfteFragment) Fragment.instantiate(this, MerchantWebFragment.class.getName(), handleIntent());
        }
        return dpEfteFragment;
    }

    @Override
    public void onBackPressed() {
        // The check is asynchronous; the default back handling runs in the callback, and only when
        // the page lacks the back action.
        dpEfteFragment.jsTypeOf("window.Efte.action.back", new EfteWebFragment.JsTypeOfCallback() {

            @Override
            public void onDone(boolean hasType) {
                if (hasType) {
                    dpEfteFragment.injectJS(actionBackJs);
                } else {
                    DPEfteActivity.super.onBackPressed();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back in WebView history. Only with no history does ACTION_UP
        // reach onBackPressed, while a back ACTION_DOWN goes to super.
        if (!onPostKeyDown(keyCode, event)) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                onBackPressed();
            else
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public boolean onPostKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && dpEfteFragment.canGoBack()) {
            dpEfteFragment.goBack();
            return true;
        }
        return false;
    }

    @Override
    public GAUserInfo getGAUserInfo() {
        GAUserInfo gaUserInfo = super.getGAUserInfo();
        // Relies on dpEfteFragment having been set in onCreate.
        gaUserInfo.url = dpEfteFragment.getUrl();
        gaUserInfo.unit = dpEfteFragment.getUnit();
        gaUserInfo.path = dpEfteFragment.getPath();
        return gaUserInfo;
    }

    @Override
    public String getGAPageName() {
        String pageName = null;
        // Uses the data URI's host as the page name whenever the Intent carries data; otherwise
        // uses the superclass name.
        if (getIntent().getDataString() != null) {
            pageName = getIntent().getData().getHost();
        } else {
            pageName = super.getGAPageName();
        }
        return pageName;
    }
}
