/*
 * Hosts merchant web pages inside the app's web container and keeps them tied to the current
 * account. processUrl swaps the debug domain first and then fills "name=*" placeholders in the
 * query with account, shop, device and location values, and the WebView client reruns the same
 * filling on every link tap. Account events arrive through the listener registered in onCreate and
 * removed in onDestroy; a login while hidden sets a flag that onResume or onHiddenChanged consumes
 * to refresh once. Requests sent through mapiGet/mapiPost are owned by this fragment and aborted
 * in onDestroyView, and every service accessor goes through getService.
 */
package com.dianping.base.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.base.activity.DPActivity;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.base.entity.Location;
import com.dianping.configservice.ConfigService;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.debug.entity.BizModule;
import com.dianping.debug.entity.DebugDataSource;
import com.dianping.dputils.DSLog;
import com.dianping.efte.EfteCore;
import com.dianping.locationservice.LocationService;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.DPDomainUtils;
import com.dianping.utils.DeviceUtils;
import com.dianping.utils.Environment;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.web.efte.DPEfteFragment;

import java.util.Locale;

public class MerchantWebFragment extends DPEfteFragment implements AccountListener, com.dianping.dataservice.FullRequestHandle<MApiRequest, MApiResponse> {

    /**
     * Set when a login happens while the fragment is not visible; cleared and acted on by onResume
     * or onHiddenChanged so the page refreshes exactly once on the next show.
     */
    private boolean isNeedRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy so the account service does not keep calling a
        // destroyed fragment.
        accountService().addListener(this);
    }

    @Override
    @Deprecated
    public final void onAccountChanged(AccountService accoutService) {
        // Only a logged-in state clears the cache and reloads the page; a logout skips both but
        // still reaches the onAccountSwitched hook below.
        if (isLogined()) {
            IntentUtils.clearCache(getActivity());
            if (isVisible()) {
                refresh();
            } else {
                isNeedRefresh = true;
            }
        }
        // Called on every account or profile event, whatever the login state, so subclasses can
        // react without overriding this final method.
        onAccountSwitched(accoutService);
    }

    public void onAccountSwitched(AccountService accoutService){

    }

    /**
     * Login is judged only by whether the account service holds a non-empty edper value.
     */
    public boolean isLogined() {
        return !TextUtils.isEmpty(accountService().edper());
    }

    @Deprecated
    @Override
    public void onProfileChanged(AccountService accountService) {
        // Profile changes are handled exactly like account changes, including the cache clear and
        // refresh.
        onAccountChanged(accountService);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        accountService().removeListener(this);
    }

    @Override
    public String processUrl(String url) {
        DSLog.i("before process url:" + url);
        // The domain swap runs before placeholder filling, and replaceUrl turns a null or empty
        // URL into "", so processParam always receives a non-null string here.
        url = processParam(replaceUrl(url));
        DSLog.i("after process url:" + url);
        return url;
    }

    @Override
    protected DPEfteWebViewClient createWebViewClient() {
        return new DPEfteWebViewClient(this) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link is intercepted only when placeholder filling changed it and it is an
                // http(s) link; returning true stops the WebView from loading the unfilled URL,
                // while unchanged links fall through to the default handling.
                String newUrl = MerchantWebFragment.this.processParam(url);
                if (newUrl != null && !newUrl.equals(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    if (EfteCore.getInstance().forceHttpUrlOpenByNewActivity()){
                        openHttpUrlExternalUrl(newUrl);
                    }else {
                        MerchantWebFragment.this.loadUrl(newUrl);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        };
    }


    public void loadUrl(String url) {
        // Null web views and empty URLs are ignored, so calls made before the view exists or after
        // it is torn down do nothing.
        if (webView != null && !TextUtils.isEmpty(url)){
            webView.loadUrl(url);
        }
    }

    public Location location() {
        try {
            // Any exception while reading or decoding the stored location yields null, which
            // processParam treats as having no location and leaves the location placeholders
            // unfilled.
            return MerApplication.instance().locationService().location().decodeToObject(Location.DECODER);
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * 参数的占位符替换为真实的东西
     */
    protected String processParam(String url) {
        // Absolute http(s) links to outside hosts are returned untouched so account data is never
        // filled into them; own-domain links and other schemes continue. A URL without '?' is also
        // returned unchanged.
        if ((url.startsWith("http://") || url.startsWith("https://")) && !isFromDP(url)) {
            return url;
        }
        int index = url.indexOf('?');
        if (index >= 0) {
            // beforeQuery keeps the '?' so that joining it back with the rewritten query rebuilds
            // the full URL.
            String beforeQuery = url.substring(0, index + 1);
            String query = url.substring(index + 1);
            if (query.contains("edper=*"))
                query = query.replace("edper=*", "edper=" + MerApplication.instance().accountService().edper());
            if (query.contains("shopaccountid=*"))
                query = query.replace("shopaccountid=*", "shopaccountid=" + MerApplication.instance().accountService().shopAccountId());
            if (query.contains("customerid=*"))
                query = query.replace("customerid=*", "customerid=" + MerApplication.instance().accountService().customerId());
            if (query.contains("usertype=*"))
                query = query.replace("usertype=*", "usertype=" + MerApplication.instance().accountService().userType());
            if (query.contains("shopid=*"))
                query = query.replace("shopid=*", "shopid=" + MerApplication.instance().shopConfig().shopId());
            if (query.contains("version=*"))
                query = query.replace("version=*", "version=" + Environment.versionName());
            if (query.contains("agent=*"))
                query = query.replace("agent=*", "agent=dpmerchant_android");
            if (query.contains("deviceid=*"))
                query = query.replace("deviceid=*", "deviceid=" + DeviceUtils.imei());
            if (query.contains("dpid=*"))
                query = query.replace("dpid=*", "dpid=" + DeviceUtils.dpid());
            // This general "id=*" check must run after the longer keys that end in "id=*"
            // (shopaccountid, customerid, shopid, deviceid, dpid) are filled; e.g.
            // "?shopid=*&id=*" first becomes "?shopid=12&id=*", so only the bare id is then given
            // the account's shop id.
            if (query.contains("id=*"))
                query = query.replace("id=*", "id=" + MerApplication.instance().accountService().shopId());
            Location location = location();
            if (location != null) {
                if (query.contains("longitude=*"))
                    query = query.replace("longitude=*", "longitude=" + location.longitude());
                if (query.contains("latitude=*"))
                    query = query.replace("latitude=*", "latitude=" + location.latitude());
                if (query.contains("accuracy=*"))
                    query = query.replace("accuracy=*", "accuracy=" + location.accuracy());
            }
            url = beforeQuery + query;
        }
        return url;
    }


    private String replaceUrl(final String oriUrl) {
        String url;
        if (!TextUtils.isEmpty(oriUrl)) {
            url = oriUrl;
            // Only debug builds remap domains: the module is looked up by "H5" plus the URL
            // without its query, and its first occurrence of the configured domain is swapped for
            // the currently selected one.
            if (Environment.isDebug()) {
                BizModule bizModule = DebugDataSource.getBizModuleByDomainKey("H5" + DPDomainUtils.getUrlWithoutQuery(url));
                if (bizModule != null) {
                    url = oriUrl.replaceFirst(bizModule.getDomain(), bizModule.getCurrentDomain());
                }
            }
        } else {
            url = "";
        }
        return url;
    }


    /**
     * 判断链接是否来源于本站域名（调试模式下总是返回true）
     */
    public boolean isFromDP(String url) {
        boolean flag = false;
        try {
            // Debug builds treat every URL as belonging to the site, so processParam fills
            // placeholders in all of them.
            if (Environment.isDebug()) {
                flag = true;
            } else {
                Uri uri = Uri.parse(url);
                // A URL with no host throws here and lands in the catch, so it counts as external.
                String host = uri.getHost().toLowerCase(Locale.ROOT);
                if (host.endsWith(".shopsite.example") || host.endsWith(".shopsite-beta.example")) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    @Override
    public void onRequestFailed(final MApiRequest request, final MApiResponse response) {
    }

    @Override
    public void onRequestFinish(final MApiRequest request, final MApiResponse response) {
    }

    @Override
    public void onRequestProgress(final MApiRequest request, final int progress, final int count) {
    }

    @Override
    public void onRequestStart(final MApiRequest request) {
    }

    @Override
    public void onDestroyView() {
        // Cancels the requests this fragment owns, which mapiGet and mapiPost register with this
        // fragment as their owner, before the view is torn down.
        MApiRequestUtils.abort(this);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Consumes the deferred refresh that onAccountChanged left while the fragment was hidden.
        if (!hidden && isNeedRefresh) {
            isNeedRefresh = false;
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNeedRefresh) {
            isNeedRefresh = false;
            refresh();
        }
    }

    public final MApiRequest mapiGet(final String url, final RequestHandler<MApiRequest, MApiResponse> handler, final CacheType cacheType) {
        return MApiRequestUtils.mapiGet(this, url, handler, cacheType);
    }

    public final MApiRequest mapiPost(final String url, final RequestHandler<MApiRequest, MApiResponse> handler, final CacheType cacheType, final String... params) {
        return MApiRequestUtils.mapiPost(this, url, handler, cacheType, params);
    }

    public final MApiRequest mapiPost(final String url, final RequestHandler<MApiRequest, MApiResponse> handler, final String... params) {
        // Leaves out the cache type, so the post is sent with caching disabled.
        return mapiPost(url, handler, CacheType.DISABLED, params);
    }

    /**
     * Resolved through the host activity when it is a MerchantActivity, otherwise through the
     * application.
     */
    public Object getService(final String name) {
        return getActivity() instanceof MerchantActivity ? ((MerchantActivity) getActivity()).getService(name) : DPApplication.instance().getService(name);
    }

    public HttpService httpService() {
        return (HttpService) getService("http");
    }

    public CacheService mapiCacheService() {
        return (CacheService) getService("mapi_cache");
    }

    public MApiService mapiService() {
        return (MApiService) getService("mapi");
    }

    public ConfigService configService() {
        return (ConfigService) getService("config");
    }

    public LocationService locationService() {
        return (LocationService) getService("location");
    }

    public DefaultAccountService accountService() {
        return (DefaultAccountService) getService("account");
    }
}
