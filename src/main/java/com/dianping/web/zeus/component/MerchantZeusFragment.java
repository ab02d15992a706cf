/*
 * Hosts the merchant's web page in the Zeus fragment. A static block maps each bridge method name
 * to its handler class, and onCreate reads the show-back flag that newInstance puts in the
 * arguments. createWebContent wraps a MerchantWebView in a pull-to-refresh container with pulling
 * off. createWebChromeClient makes the UploadHandler, which onActivityResult offers results to
 * first. loadUrl passes each url through processUrl, which fills the signed-in account's values
 * into the url's "key=*" placeholders.
 */
package com.dianping.web.zeus.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.dianping.base.app.DPApplication;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.DPDomainUtils;
import com.dianping.utils.DeviceUtils;
import com.dianping.utils.Environment;
import com.dianping.web.zeus.client.MerchantZeusWebChromeClient;
import com.dianping.web.zeus.client.MerchantZeusWebViewClient;
import com.dianping.web.zeus.client.UploadHandler;
import com.dianping.web.zeus.jshandler.AlertDialogJsHandler;
import com.dianping.web.zeus.jshandler.CacheJsHandler;
import com.dianping.web.zeus.jshandler.CancelUploadImageJsHandler;
import com.dianping.web.zeus.jshandler.CheckDealJsHandler;
import com.dianping.web.zeus.jshandler.DatePickerJsHandler;
import com.dianping.web.zeus.jshandler.EditPhotoJsHandler;
import com.dianping.web.zeus.jshandler.GetActionSheetJsHandler;
import com.dianping.web.zeus.jshandler.GetCXJsHandler;
import com.dianping.web.zeus.jshandler.GetCityIdJsHandler;
import com.dianping.web.zeus.jshandler.GetDeleteSheetJsHandler;
import com.dianping.web.zeus.jshandler.GetLocationJsHandler;
import com.dianping.web.zeus.jshandler.GetPrintDeviceJsHandler;
import com.dianping.web.zeus.jshandler.GetReplyLayoutJsHandler;
import com.dianping.web.zeus.jshandler.GetRequestIdJsHandler;
import com.dianping.web.zeus.jshandler.GetUserInfoJsHandler;
import com.dianping.web.zeus.jshandler.GetWiFiInfoJsHandler;
import com.dianping.web.zeus.jshandler.JumpToSchemeJsHandler;
import com.dianping.web.zeus.jshandler.LogoutJsHandler;
import com.dianping.web.zeus.jshandler.MapiJsHandler;
import com.dianping.web.zeus.jshandler.MenuTitleJsHandler;
import com.dianping.web.zeus.jshandler.PrintJsHandler;
import com.dianping.web.zeus.jshandler.ScanQRCodeJsHandler;
import com.dianping.web.zeus.jshandler.SelectTabJsHandler;
import com.dianping.web.zeus.jshandler.SetBadgeJshandler;
import com.dianping.web.zeus.jshandler.SetFilterTitleBarJsHandler;
import com.dianping.web.zeus.jshandler.SetPullDownJsHandler;
import com.dianping.web.zeus.jshandler.SetSegmentsJsHandler;
import com.dianping.web.zeus.jshandler.ShareJsHandler;
import com.dianping.web.zeus.jshandler.ShowPhotoJsHandler;
import com.dianping.web.zeus.jshandler.StopMusicJsHandler;
import com.dianping.web.zeus.jshandler.StopPullDownJsHandler;
import com.dianping.web.zeus.jshandler.ToastJsHandler;
import com.dianping.web.zeus.jshandler.UploadImageJsHandler;
import com.dianping.zeus.client.ZeusWebChromeClient;
import com.dianping.zeus.client.ZeusWebViewClient;
import com.dianping.zeus.js.jshandler.GetContactListJsHandler;
import com.dianping.zeus.js.jshandler.PickContactJsHandler;
import com.dianping.zeus.ui.ZeusFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * The merchant's page in the Zeus web container: the "url" argument, with the account's values
 * filled in for its "key=*" placeholders, in a web view that the page may let the user pull down
 * to refresh; the merchant's bridge methods answer its calls.
 */
public class MerchantZeusFragment extends ZeusFragment {

    static {
        // Each name is a bridge method the page calls, and several names (the four cache calls)
        // share one handler class; the block runs once, when the class is loaded.
        registerJsHandler("alertDialog", AlertDialogJsHandler.class);
        registerJsHandler("cacheSave", CacheJsHandler.class);
        registerJsHandler("cacheLoad", CacheJsHandler.class);
        registerJsHandler("cacheDelete", CacheJsHandler.class);
        registerJsHandler("cacheClear", CacheJsHandler.class);
        registerJsHandler("cancelUploadImage", CancelUploadImageJsHandler.class);
        registerJsHandler("checkDeal", CheckDealJsHandler.class);
        registerJsHandler("datePicker", DatePickerJsHandler.class);
        registerJsHandler("editPhoto", EditPhotoJsHandler.class);
        registerJsHandler("getActionSheet", GetActionSheetJsHandler.class);
        registerJsHandler("getCX", GetCXJsHandler.class);
        registerJsHandler("getCityId", GetCityIdJsHandler.class);
        registerJsHandler("getDeleteSheet", GetDeleteSheetJsHandler.class);
        registerJsHandler("getLocation", GetLocationJsHandler.class);
        registerJsHandler("getPrintDevice", GetPrintDeviceJsHandler.class);
        registerJsHandler("getReplyLayout", GetReplyLayoutJsHandler.class);
        registerJsHandler("getRequestId", GetRequestIdJsHandler.class);
        registerJsHandler("getUserInfo", GetUserInfoJsHandler.class);
        registerJsHandler("getWiFiInfo", GetWiFiInfoJsHandler.class);
        registerJsHandler("jumpToScheme", JumpToSchemeJsHandler.class);
        registerJsHandler("logout", LogoutJsHandler.class);
        registerJsHandler("mapi", MapiJsHandler.class);
        registerJsHandler("menuTitle", MenuTitleJsHandler.class);
        registerJsHandler("print", PrintJsHandler.class);
        registerJsHandler("scanQRCode", ScanQRCodeJsHandler.class);
        registerJsHandler("selectTab", SelectTabJsHandler.class);
        registerJsHandler("setBadge", SetBadgeJshandler.class);
        registerJsHandler("setFilterTitleBar", SetFilterTitleBarJsHandler.class);
        registerJsHandler("setPullDown", SetPullDownJsHandler.class);
        registerJsHandler("setSegments", SetSegmentsJsHandler.class);
        registerJsHandler("share", ShareJsHandler.class);
        registerJsHandler("showPhoto", ShowPhotoJsHandler.class);
        registerJsHandler("stopMusic", StopMusicJsHandler.class);
        registerJsHandler("stopPullDown", StopPullDownJsHandler.class);
        registerJsHandler("toast", ToastJsHandler.class);
        registerJsHandler("uploadImage", UploadImageJsHandler.class);
        registerJsHandler("getContactList", GetContactListJsHandler.class);
        registerJsHandler("pickContact", PickContactJsHandler.class);
    }

    private PullToRefreshWebView mPullToRefreshWebView;
    private UploadHandler mUploadHandler;
    private boolean showBack = true;

    /**
     * Puts the url and the back-button flag in the arguments; handleArgments reads the flag back
     * in onCreate.
     */
    public static MerchantZeusFragment newInstance(String url, boolean showBack) {
        MerchantZeusFragment fragment = new MerchantZeusFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("showback", showBack);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** Whether the url asks for values the app fills in ("key=*" in its query). */
    public static boolean hasRequestParam(String url) {
        int query = url == null ? -1 : url.indexOf('?');
        return query >= 0 && url.indexOf("=*", query) > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArgments();
    }

    protected void handleArgments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing flag keeps the back button.
            showBack = arguments.getBoolean("showback", true);
        }
    }

    @Override
    protected View createWebContent(Context context) {
        // The subclass makes the pull container hold a MerchantWebView, which ga() checks for.
        mPullToRefreshWebView = new PullToRefreshWebView(context) {
            @Override
            protected WebView createRefreshableView(Context context, AttributeSet attrs) {
                return new MerchantWebView(context);
            }
        };
        // Pulling stays off until setPullTORefreshListener turns it on.
        mPullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The base class's webView field points at the inner web view, not at the container that
        // is returned as the content.
        webView = mPullToRefreshWebView.getRefreshableView();
        return mPullToRefreshWebView;
    }

    @Override
    protected ZeusWebViewClient createWebViewClient() {
        return new MerchantZeusWebViewClient(this);
    }

    @Override
    protected ZeusWebChromeClient createWebChromeClient() {
        // Made together with the chrome client so both share the one handler whose callbacks
        // onActivityResult later answers.
        mUploadHandler = new UploadHandler(getActivity());
        return new MerchantZeusWebChromeClient(this, mUploadHandler);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (!showBack) {
            // Hides the title bar's left button when the arguments asked for no back button.
            mLayTitle.mButtonLL.hide();
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(processUrl(url));
    }

    /** The url with the signed-in account's values in its "key=*" placeholders. */
    public String processUrl(String url) {
        // Urls without placeholders, null included, are loaded as given.
        if (!hasRequestParam(url)) {
            return url;
        }
        DefaultAccountService account = DPApplication.instance().accountService();
        String[][] values = {
                {"edper", account.edper()},
                {"shopaccountid", String.valueOf(account.shopAccountId())},
                {"customerid", String.valueOf(account.customerId())},
                {"usertype", String.valueOf(account.userType())},
                {"shopid", String.valueOf(account.shopId())},
                {"version", Environment.versionName()},
                {"agent", "dpmerchant_android"},
                {"dpid", DeviceUtils.dpid()},
                {"token", account.token()}};
        int index = url.indexOf('?') + 1;
        String query = "&" + url.substring(index);
        for (String[] value : values) {
            // Each known key is replaced wherever it appears. A null value leaves the key with an
            // empty value ("token="), and placeholders for keys not in the table stay as "=*".
            query = query.replace("&" + value[0] + "=*", "&" + value[0] + "=" + (value[1] == null ? "" : value[1]));
        }
        return url.substring(0, index) + query.substring(1);
    }

    /** Keeps the page's url without loading it again. */
    public void setUrlOnly(String url) {
        // Assigns the base class's url field, which getGAPageName, ga and onLogin read.
        this.url = url;
    }

    public WebView getRealWebView() {
        return webView;
    }

    /** Lets the user pull the page down; the page is told of each pull. */
    public void setPullTORefreshListener(PullToRefreshBase.OnRefreshListener<WebView> listener) {
        // Turns pulling on from the top; the listener decides what a pull does, and
        // stopPullToRefreshView ends the refreshing state.
        mPullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshWebView.setOnRefreshListener(listener);
    }

    public void stopPullToRefreshView() {
        mPullToRefreshWebView.onRefreshComplete();
    }

    public String getGAPageName() {
        // Gives "web" when no url is set; otherwise the url with its query removed.
        return TextUtils.isEmpty(url) ? "web" : DPDomainUtils.getUrlWithoutQuery(url);
    }

    @Override
    public void ga() {
        if (webView instanceof MerchantWebView) {
            ((MerchantWebView) webView).ga(url);
        }
    }

    /** After a sign-in the page loads again, with the new account's values. */
    public void onLogin(boolean isSuccess) {
        // A failed sign-in, or a fragment without a url, does nothing; the reload goes through
        // loadUrl and so through processUrl.
        if (isSuccess && !TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The upload handler gets the result first. Anything it does not claim goes to the base
        // fragment, as does any result that arrives before the chrome client was made.
        if (mUploadHandler == null || !mUploadHandler.onResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
