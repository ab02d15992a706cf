package com.dianping.base.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.base.activity.DPActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.locationservice.LocationListener;
import com.dianping.locationservice.LocationService;

/**
 * A screen with the app's title bar above its content, the login check, the account and
 * location callbacks and the mapi request helpers. Subclasses set their content in onCreate or in
 * onSetContentView (called from onCreate), choose their bar in initCustomTitle and answer their
 * requests in onRequestFinish / onRequestFailed.
 */
public class NovaActivity extends DPActivity implements AccountListener, LocationListener,
        RequestListener<MApiRequestSpec, MApiResponse> {

    private TitleBar titleBar;
    private LinearLayout rootView;
    private FrameLayout contentView;
    private View titleShadow;
    private boolean locationRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needCheckLogin() && !isLogined()) {
            gotoLogin();
        }
        accountService().addListener(this);
        onSetContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (locationCare() && !locationRegistered && locationService() != null) {
            locationService().addListener(this);
            locationRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        if (locationRegistered) {
            locationService().removeListener(this);
            locationRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        accountService().removeListener(this);
        super.onDestroy();
    }

    // ---- login ----

    /** Whether the screen can only be used logged in; false for the login flow's own screens. */
    protected boolean needCheckLogin() {
        return true;
    }

    public boolean isLogined() {
        return !TextUtils.isEmpty(accountService().edper());
    }

    /**
     * Sends a logged-out user to the login page, which opens this screen's intent again after
     * logging in, and closes this screen.
     */
    public void checkLogin() {
        if (!isLogined()) {
            gotoLogin();
        }
    }

    public void gotoLogin() {
        Intent login = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://login"));
        login.putExtra("intent", getIntent());
        startActivity(login);
        finish();
    }

    @Override
    public void onAccountChanged(AccountService service) {
    }

    @Override
    public void onProfileChanged(AccountService service) {
    }

    // ---- location ----

    /** The page name the statistics count this screen's events under: its page name. */
    public String getGAPageName() {
        return getPageName();
    }

    /** Starts a new page view in the statistics: later events count under getGAPageName. */
    public void onNewGAPager() {
        com.dianping.widget.view.GAHelper.instance().setGAPageName(getGAPageName());
    }

    /** Whether the screen wants onLocationChanged while it is shown. */
    public boolean locationCare() {
        return false;
    }

    @Override
    public void onLocationChanged(LocationService service) {
    }

    // ---- title bar and content ----

    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, TitleBar.STYLE_DEFAULT);
    }

    protected boolean needTitleBarShadow() {
        return true;
    }

    /** Whether the content is laid under the title bar (the bar floats over it). */
    public boolean isTransTitleBar() {
        return false;
    }

    /**
     * Sets the screen's content; the default sets none, and the screen calls setContentView
     * itself.
     */
    protected void onSetContentView() {
    }

    public TitleBar getTitleBar() {
        ensureRoot();
        return titleBar;
    }

    public void hideTitleBar() {
        getTitleBar().hide();
        if (titleShadow != null) {
            titleShadow.setVisibility(View.GONE);
        }
    }

    public void showTitleBar() {
        getTitleBar().show();
        if (titleShadow != null && needTitleBarShadow()) {
            titleShadow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getTitleBar().setTitle(title);
    }

    public void setTitle(String title) {
        setTitle((CharSequence) title);
    }

    public void setSubtitle(CharSequence subTitle) {
        getTitleBar().setSubTitle(subTitle);
    }

    /**
     * A text button on the right of the title bar; a null text removes it.
     */
    public void setTitleButton(String text, View.OnClickListener listener) {
        TitleBar bar = getTitleBar();
        bar.removeRightViewItem("titleButton");
        titleButton = null;
        if (text == null) {
            return;
        }
        titleButton = (TextView) bar.addRightViewItem(text, "titleButton", listener);
    }

    /** The title bar's text button that setTitleButton put there (null when there is none). */
    protected TextView titleButton;

    /** Puts a bar of the screen's own above the title bar and the content. */
    protected void addBarView(View bar) {
        ensureRoot();
        rootView.addView(bar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void ensureRoot() {
        if (rootView != null) {
            return;
        }
        titleBar = initCustomTitle();
        if (titleBar == null) {
            titleBar = TitleBar.build(this, TitleBar.STYLE_NONE);
        }
        FrameLayout frame = new FrameLayout(this);
        rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        contentView = new FrameLayout(this);
        contentView.setId(R.id.content_frame);
        View bar = titleBar.getRootView();
        if (isTransTitleBar()) {
            frame.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    bar.getLayoutParams().height));
            rootView.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            rootView.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    bar.getLayoutParams().height));
            titleShadow = new View(this);
            titleShadow.setBackgroundColor(getResources().getColor(R.color.title_bar_shadow));
            rootView.addView(titleShadow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.max(1, getResources().getDimensionPixelSize(R.dimen.title_bar_shadow_height))));
            if (!needTitleBarShadow() || titleBar.getStyle() == TitleBar.STYLE_NONE) {
                titleShadow.setVisibility(View.GONE);
            }
            rootView.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0, 1));
        }
        super.setContentView(rootView);
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureRoot();
        contentView.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentView, true);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureRoot();
        contentView.removeAllViews();
        contentView.addView(view, params);
    }

    // ---- mapi requests ----

    /**
     * Builds a POST request from alternating keys and values; the caller executes it with
     * mapiService().exec(request, handler), where the handler is one of the two forms the service
     * takes.
     */
    public MApiRequest mapiPost(String url, RequestListener2<MApiRequestSpec, MApiResponse> handler, String... params) {
        return (MApiRequest) MApiRequest.post(url, params);
    }

    public MApiRequest mapiPost(String url, RequestHandler<MApiRequest, MApiResponse> handler, String... params) {
        return (MApiRequest) MApiRequest.post(url, params);
    }

    public MApiRequest mapiPost(RequestListener2<MApiRequestSpec, MApiResponse> handler, String url, String... params) {
        return mapiPost(url, handler, params);
    }

    public MApiRequest mapiPost(RequestHandler<MApiRequest, MApiResponse> handler, String url, String... params) {
        return mapiPost(url, handler, params);
    }

    /**
     * Builds a GET request with the given cache use; the caller executes it.
     */
    public MApiRequest mapiGet(RequestListener2<MApiRequestSpec, MApiResponse> handler, String url, CacheType cacheType) {
        return (MApiRequest) MApiRequest.get(url, cacheType);
    }

    public MApiRequest mapiGet(RequestHandler<MApiRequest, MApiResponse> handler, String url, CacheType cacheType) {
        return (MApiRequest) MApiRequest.get(url, cacheType);
    }

    public MApiRequest mapiGet(String url, RequestListener2<MApiRequestSpec, MApiResponse> handler, CacheType cacheType) {
        return mapiGet(handler, url, cacheType);
    }

    public MApiRequest mapiGet(String url, RequestHandler<MApiRequest, MApiResponse> handler, CacheType cacheType) {
        return mapiGet(handler, url, cacheType);
    }

    /*
     * Screens answer requests in either form: the MApiRequestSpec callbacks, which the service
     * calls, or the MApiRequest ones, which these hand on to for requests built by mapiPost/mapiGet.
     */

    @Override
    public void onRequestStart(MApiRequestSpec request) {
        if (request instanceof MApiRequest) {
            onRequestStart((MApiRequest) request);
        }
    }

    @Override
    public void onRequestProgress(MApiRequestSpec request, int count, int total) {
        if (request instanceof MApiRequest) {
            onRequestProgress((MApiRequest) request, count, total);
        }
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        if (request instanceof MApiRequest) {
            onRequestFinish((MApiRequest) request, response);
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        if (request instanceof MApiRequest) {
            onRequestFailed((MApiRequest) request, response);
        }
    }

    public void onRequestStart(MApiRequest request) {
    }

    public void onRequestProgress(MApiRequest request, int count, int total) {
    }

    public void onRequestFinish(MApiRequest request, MApiResponse response) {
    }

    public void onRequestFailed(MApiRequest request, MApiResponse response) {
    }

    /**
     * Whether the back key (and the title bar's back button, which presses it) may leave this
     * screen now; screens that must not be left yet answer false.
     */
    public boolean canBack() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (canBack()) {
            super.onBackPressed();
        }
    }
}
