/*
 * Sends view and page analytics to the Statistics channel for widget views. addGAView builds a key
 * of the form _page_element[_hash]_index for each trackable view and stores it in the provider's
 * view map. Later, showGAView or a delayed runnable checks that the view is on screen and not yet
 * reported under the current request id, then calls statisticsEvent with action "view".
 * statisticsEvent and contextStatisticsEvent turn a GAUserInfo into an event, route it by its
 * lx_channel value and write it. A node id of "pageview" instead produces a business-info event
 * built from the user info and the launching intent's query.
 */
package com.dianping.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dianping.diting.DitingFacade;
import com.dianping.diting.PageParams;
import com.dianping.judas.interfaces.GAApplicationInfo;
import com.dianping.judas.interfaces.GAPageProvider;
import com.dianping.judas.util.GAViewUtils;
import com.dianping.judas.util.JudasLogger;
import com.dianping.judas.interfaces.GAViewDotter;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.BusinessInfo;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.channel.EventName;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.PaladinResources;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class GAHelperDp {

    /**
     * URI schemes accepted by getUtmAndMarketingSource; only the constructor adds to this set.
     */
    private Set<String> mSchemeSet = new HashSet<String>();

    /**
     * Fallback source of page fields in uploadGA when the context is neither a GAPageProvider nor
     * a GAApplicationInfo.
     */
    private GAUserInfo mDefaultGAUserInfo;

    String appType;

    /**
     * Optional listener notified at the end of every contextStatisticsEvent call; null turns the
     * callback off.
     */
    GAProcessor gaProcessor;

    static {
        PaladinResources.register("bee228166427f99bd9c682682dbaf15b");
    }

    /**
     * Page name given to the page-view tracker in setRequestId; static, so all instances share it.
     */
    static String gaPageName = null;

    GAHelperDp() {
        mSchemeSet.add("dianping");
        mSchemeSet.add("dpmer");
        appType = "1";
        mDefaultGAUserInfo = new GAUserInfo();
    }

    /**
     * Reports a page view for the static gaPageName, with the user info converted to page params,
     * or null params when gaUserInfo is null.
     */
    synchronized void setRequestId(Context context, String requestId,
                                   GAUserInfo gaUserInfo, boolean isRequestSuccess) {
        PageParams pageParams = null ;
        if (gaUserInfo != null ){
            pageParams = gaUserInfo.toDTUserInfo();
        }

        DitingFacade.trackPageView(context, gaPageName, pageParams);
    }

    /**
     * Walks down the wrapper chain via getBaseContext and returns the first context that is a
     * GAPageProvider or GAApplicationInfo. If none matches, it returns the innermost non-wrapper
     * context, and a null input comes back as null.
     */
    public Context getGAContext(Context context) {
        for (; context instanceof ContextWrapper; ) {
            if (context instanceof GAPageProvider
                    || context instanceof GAApplicationInfo)
                return context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /**
     * Builds and writes a click, slide or view event for a node without needing a View; a null
     * gaUserInfo is replaced by a fresh one holding only title and index. Fields from
     * updateGAUserInfo become val_lab labels, except index, which is sent in its own field, and
     * lx_channel, which only picks the channel.
     */
    synchronized void contextStatisticsEvent(Context context, String nodeId,
                                             String title, int index, GAUserInfo gaUserInfo,
                                             String type, String valBid) {
        if (gaUserInfo == null) {
            gaUserInfo = new GAUserInfo();
            gaUserInfo.title = title;
            gaUserInfo.index = index;
        }

        EventInfo eventInfo = new EventInfo();
        // Guards against an EventInfo that does not create val_lab itself, so the puts below
        // cannot hit null.
        if (eventInfo.val_lab == null) {
            eventInfo.val_lab = new HashMap<String, Object>();
        }

        // event_type gets the mapped name, so tap becomes click, while val_act keeps the caller's
        // raw action string.
        eventInfo.event_type = convertActionToLx(type);
        eventInfo.val_act = type;
        // Integer.MAX_VALUE means "no index" throughout this class and is not sent; an index of 3
        // is sent as "3".
        if (gaUserInfo.index != null && gaUserInfo.index.intValue() != Integer.MAX_VALUE) {
            eventInfo.index = String.valueOf(gaUserInfo.index);
        }
        Map<String, String> valueMap = new HashMap<String, String>();
        gaUserInfo.updateGAUserInfo(valueMap, null);
        // lx_channel is read before removal so it is used only for routing and never lands in
        // val_lab.
        String chnnaelId = valueMap.get("lx_channel");
        valueMap.remove("index");
        valueMap.remove("lx_channel");
        for (Map.Entry<String, String> entry : valueMap.entrySet()) {
            // Entries with an empty key or value are dropped rather than sent as blank labels.
            if (TextUtils.isEmpty(entry.getKey())
                    || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }

            // The custom value is parsed as JSON text and nested as an object; text that fails to
            // parse is logged and left out.
            if (entry.getKey().equals("custom")) {
                try {
                    JSONObject jsonObject = new JSONObject(entry.getValue());
                    eventInfo.val_lab.put(entry.getKey(), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    JudasLogger.debug("Invalid custom field!");
                }

            } else {
                eventInfo.val_lab.put(entry.getKey(), entry.getValue());
            }
        }

        if (TextUtils.isEmpty(eventInfo.element_id)) {
            eventInfo.element_id = nodeId;
        }

        // A bid is built only when none is set and an element id exists. valBid "b1", element
        // "btn" and type "tap" give "b1_btn_tap"; a null valBid gives "_btn_tap".
        if (TextUtils.isEmpty(eventInfo.val_bid)
                && !TextUtils.isEmpty(eventInfo.element_id)) {
            if (valBid == null) {
                valBid = "";
            }

            eventInfo.val_bid = valBid + "_" + eventInfo.element_id + "_"
                    + type;
        }

        // isAuto is 1 here; the pageview branch in uploadGA uses 4.
        eventInfo.isAuto = 1;

        // With no default channel the event is only logged, not sent. Otherwise a non-empty
        // lx_channel selects a named channel.
        if (Statistics.getChannel() != null) {
            if (TextUtils.isEmpty(chnnaelId)) {
                Statistics.getChannel().writeEvent(eventInfo);
            } else {
                Statistics.getChannel(chnnaelId).writeEvent(eventInfo);
            }
        } else {
            JudasLogger.debug(" ChannelManager is null: "
                            + eventInfo.toJson().toString());
        }

        JudasLogger.debug("In Method[contextStatisticsEvent], Event: "
                        + eventInfo.toJson().toString());

        // The processor receives the caller's valBid, possibly turned into "" above, not the
        // derived val_bid.
        if (this.gaProcessor != null)
            this.gaProcessor.onUploadGA(valBid, eventInfo.element_id, gaUserInfo, type);
    }

    /**
     * Reports an event for a view that has GAUserInfo. Passing Integer.MAX_VALUE keeps the view's
     * own index, except that a stored MAX_VALUE is cleared to null. Any other index overwrites the
     * index on the info object.
     */
    @Deprecated
    synchronized void statisticsEvent(View view, int index,
                                      String action) {
        GAUserInfo gaUserInfo = GAViewUtils.getGAUserInfo(view);
        // Without user info nothing is sent; the log asks for the GAViewDotter interface.
        if (gaUserInfo == null) {

            JudasLogger.error("invalid gaView, must implements GAViewDotter interface");
            return;
        }

        if (index == Integer.MAX_VALUE) {
            if (gaUserInfo.index != null
                    && Integer.MAX_VALUE == gaUserInfo.index.intValue()) {
                gaUserInfo.index = null;
            }
        } else {
            gaUserInfo.index = index;
        }
        String nodeId = GAViewUtils.getGAString(view);

        uploadGA(view, view.getContext(), nodeId, action, gaUserInfo, false);
    }

    /**
     * Merges page and user fields into a string map, then takes one of two paths. Node id
     * "pageview" builds a page-view event with business fields and the intent query as labels. Any
     * other node id copies the merged fields back onto a GAViewDotter view and hands the view to
     * GAHelper as an MGE event. Nothing is sent unless the application context implements
     * GAApplicationInfo.
     */
    private synchronized void uploadGA(View view, Context context, String nodeId,
                                       String action, GAUserInfo gaUserInfo,
                                       boolean isCustomPageInfo) {
        if (context == null || !(context.getApplicationContext() instanceof GAApplicationInfo)) {
            JudasLogger.error("invalid application, must implements GAApplicationInfo interface");
            return;
        }

        HashMap<String, String> valueMap = new HashMap<String, String>();

        if (!TextUtils.isEmpty(nodeId))
            valueMap.put("element_id", nodeId);
        if (!TextUtils.isEmpty(action))
            valueMap.put("event_type", action);

        // Page providers merge their cloned page info with the caller's info, and plain
        // application-info contexts get only the page name. Any other context merges the default
        // info.
        if (context instanceof GAPageProvider) {
            ((GAPageProvider) context).getCloneUserInfo().updateGAUserInfo(
                    valueMap, gaUserInfo);
            valueMap.put("page_name",
                    Statistics.getPageName(AppUtil.generatePageInfoKey(context)));
        } else if(context instanceof GAApplicationInfo){
            valueMap.put("page_name",
                    Statistics.getPageName(AppUtil.generatePageInfoKey(context)));
        }else {
            mDefaultGAUserInfo.updateGAUserInfo(valueMap, gaUserInfo);
        }
        // lx_channel is removed so it is not copied into custom fields or back onto the view; only
        // the pageview branch routes by it.
        String channelId = valueMap.get("lx_channel");
        valueMap.remove("lx_channel");

        if (TextUtils.equals("pageview", nodeId)) {
            BusinessInfo businessInfo = new BusinessInfo();
            if (businessInfo.custom == null) {
                businessInfo.custom = new HashMap<String, Object>();
            }

            Map<String, Object> val_labMap = null;
            if (gaUserInfo != null) {
                // Identifiers become strings and null stays null. order_id uses Long.MAX_VALUE as
                // its unset marker, and shop_id is sent as poi_id.
                businessInfo.query_id = gaUserInfo.query_id;
                businessInfo.sort_id = gaUserInfo.sort_id != null ? gaUserInfo.sort_id
                        .toString() : null;
                businessInfo.keyword = gaUserInfo.keyword;
                businessInfo.deal_id = gaUserInfo.deal_id != null ? gaUserInfo.deal_id
                        .toString() : null;
                businessInfo.cat_id = gaUserInfo.category_id != null ? gaUserInfo.category_id
                        .toString() : null;
                businessInfo.coupon_id = gaUserInfo.receipt_id != null ? gaUserInfo.receipt_id
                        .toString() : null;
                businessInfo.order_id = gaUserInfo.order_id != Long.MAX_VALUE ? String
                        .valueOf(gaUserInfo.order_id) : null;
                businessInfo.region_id = gaUserInfo.region_id != null ? gaUserInfo.region_id
                        .toString() : null;
                businessInfo.poi_id = gaUserInfo.shop_id != null ? gaUserInfo.shop_id
                        .toString() : null;

                // Fields already held in dedicated BusinessInfo slots are removed, along with the
                // page, device and user fields listed next, so custom gets only what remains.
                valueMap.remove("query_id");
                valueMap.remove("sort_id");
                valueMap.remove("keyword");
                valueMap.remove("deal_id");
                valueMap.remove("category_id");
                valueMap.remove("receipt_id");
                valueMap.remove("order_id");
                valueMap.remove("region_id");

                valueMap.remove("app_type");
                valueMap.remove("page_name");
                valueMap.remove("refer_page_name");
                valueMap.remove("timestamp");
                valueMap.remove("request_id");
                valueMap.remove("refer_request_id");
                valueMap.remove("city_id");
                valueMap.remove("locate_city_id");
                valueMap.remove("longitude");
                valueMap.remove("latitude");
                valueMap.remove("app_version");
                valueMap.remove("app_market");
                valueMap.remove("market_source");
                valueMap.remove("platform");
                valueMap.remove("device_type");
                valueMap.remove("platform_version");
                valueMap.remove("model");
                valueMap.remove("idfa");
                valueMap.remove("mac");
                valueMap.remove("key_chain_id");
                valueMap.remove("userid");
                valueMap.remove("dpid");
                valueMap.remove("openudid");
                valueMap.remove("network");
                valueMap.remove("log_id");
                valueMap.remove("user_notification_switch");

                valueMap.remove("event_type");
                valueMap.remove("userid");
                valueMap.remove("element_id");
                valueMap.remove("shop_id");

                // The host of the launching intent's URI is added to custom under the key scheme.
                if (context instanceof Activity) {
                    Uri data = ((Activity) context).getIntent().getData();
                    if (data != null) {
                        valueMap.put("scheme", data.getHost());
                    }
                }
                for (Map.Entry<String, String> entry : valueMap.entrySet()) {
                    if (TextUtils.isEmpty(entry.getKey())
                            || TextUtils.isEmpty(entry.getValue())) {
                        continue;
                    }
                    ((Map) businessInfo.custom).put(entry.getKey(),
                            entry.getValue());
                }
                // A non-empty abtest string is wrapped as {"dp": value} under the abtest key.
                if (!TextUtils.isEmpty(gaUserInfo.abtest)) {
                    if (businessInfo.ab_test == null) {
                        businessInfo.ab_test = new HashMap<>();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("dp", gaUserInfo.abtest);
                        businessInfo.ab_test.put("abtest", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            // val_lab comes from the intent's query rather than the user info, and it is filled
            // even when gaUserInfo is null.
            if (context instanceof Activity) {
                val_labMap = parseVal_lab((Activity) context);
            }

            EventInfo eventInfo = new EventInfo();
            eventInfo.nm = EventName.MPT;
            eventInfo.val_val = businessInfo;
            eventInfo.isAuto = 4;
            if (val_labMap != null) {
                eventInfo.val_lab = val_labMap;
            }

            if (Statistics.getChannel() == null) {
                JudasLogger.debug(" ChannelManager is null: "
                                + eventInfo.toJson().toString());
            } else if (TextUtils.isEmpty(channelId)) {
                Statistics.getChannel().writeEvent(eventInfo);
            } else {
                Statistics.getChannel(channelId).writeEvent(eventInfo);
            }
            JudasLogger.debug(eventInfo.toJson().toString());
        } else {
            // With no user info or no index, Integer.MAX_VALUE stands for "no index".
            int index = (gaUserInfo != null && gaUserInfo.index != null) ? gaUserInfo.index
                    .intValue() : Integer.MAX_VALUE;
            // The merged page fields are written onto the view's own info before the view is
            // handed to GAHelper.
            if (view instanceof GAViewDotter) {
                ((GAViewDotter) view).getGAUserInfo()
                        .updateFromMap(valueMap);
            }
            GAHelper.instance().statisticsEvent(view, index, convertActionToLx(action), action, EventName.MGE);
        }

    }

    /**
     * Splits the intent URI's raw query on & and URL-decodes names and values as UTF-8. "a=1&b&c="
     * gives a="1", b="" and c="". A part starting with =, such as "=x", is kept undecoded as a key
     * with value "". Later duplicates overwrite earlier ones. Any failure stops parsing and
     * returns what was collected so far, possibly an empty map.
     */
    private Map<String, Object> parseVal_lab(Activity activity) {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, String> params = new HashMap<String, String>();
        Uri uri = null;
        try {
            uri = activity.getIntent().getData();
        } catch (Throwable e) {
        }
        if (uri != null && !TextUtils.isEmpty(uri.getEncodedQuery())) {
            String[] parameters = uri.getEncodedQuery().split("&");
            try {
                for (String parameter : parameters) {
                    int index = parameter.indexOf("=");
                    params.put(
                            index > 0 ? URLDecoder.decode(
                                    parameter.substring(0, index), "UTF-8")
                                    : parameter,
                            index > 0 && parameter.length() > index + 1 ? URLDecoder
                                    .decode(parameter.substring(index + 1),
                                            "UTF-8") : "");
                }
            } catch (Throwable e) {
            }
        }
        try {
            map.putAll(params);
        } catch (Throwable e) {
        }
        return map;
    }

    /**
     * Maps "tap" to "click" and passes "slide" and "view" through unchanged; any other action
     * yields null.
     */
    private String convertActionToLx(
            String action) {
        String lxActionStr = null;
        switch (action) {
            case "slide":
                lxActionStr = "slide";
                break;
            case "tap":
                lxActionStr = "click";
                break;
            case "view":
                lxActionStr = "view";
                break;
        }
        return lxActionStr;
    }

    /**
     * Fills utm and marketing_source from the URI query when its scheme is in mSchemeSet,
     * otherwise clears both. Each value is the first non-empty of three spellings, tried in the
     * order shown. The result is true only when utm_ or marketingsource_ was found; values under
     * the other spellings are stored but leave it false. A null gaUserInfo returns false without
     * changes.
     */
    boolean getUtmAndMarketingSource(GAUserInfo gaUserInfo, Uri uri) {
        if (gaUserInfo == null) {
            return false;
        }
        boolean isUpdated = false;

        if (uri != null && mSchemeSet.contains(uri.getScheme())) {
            // 如果包含多个utm_，以第一个为准

            // 先取 utm_
            String utmStr = uri.getQueryParameter("utm_");
            // 再取 _utm
            if (TextUtils.isEmpty(utmStr)) {
                utmStr = uri.getQueryParameter("_utm");
                // 再取 utm
                if (TextUtils.isEmpty(utmStr)) {
                    utmStr = uri.getQueryParameter("utm");
                }
            } else {
                isUpdated = true;
            }

            // 同上
            String msStr = uri.getQueryParameter("marketingsource_");
            if (TextUtils.isEmpty(msStr)) {
                msStr = uri.getQueryParameter("_marketingsource");
                if (TextUtils.isEmpty(msStr)) {
                    msStr = uri.getQueryParameter("marketingsource");
                }
            } else {
                isUpdated = true;
            }

            gaUserInfo.utm = utmStr;
            gaUserInfo.marketing_source = msStr;

        } else {
            gaUserInfo.utm = null;
            gaUserInfo.marketing_source = null;
        }

        return isUpdated;

    }

    /**
     * Reads the page name from Statistics, not from the static gaPageName field used by
     * setRequestId.
     */
    static String getGAPageName() {
        return Statistics.getPageName();
    }

    static String getGAReferPageName() {
        return Statistics.getRefPageName();
    }

    private static String removeDpHost(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.replaceFirst("dianping://", "");
        }
        return null;
    }

    /**
     * Removes every registered view whose key belongs to pagename, plus entries whose view key is
     * null. It also drops that page's marked keys so those views can be reported again. An empty
     * pagename does nothing.
     */
    @Deprecated
    void removeGAView(GAPageProvider gaActivityInfo, String pagename) {
        if (TextUtils.isEmpty(pagename))
            return;

        Iterator<Entry<View, String>> iterator = gaActivityInfo.getGAViews()
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<View, String> entry = iterator.next();
            if (entry.getKey() == null
                    || isKeyContainsPagename(entry.getValue(), pagename)) {
                iterator.remove();
            }
        }

        Iterator<String> addedIterator = gaActivityInfo.getGAViewMarked().iterator();
        while (addedIterator.hasNext()) {
            String key = addedIterator.next();
            if (isKeyContainsPagename(key, pagename)) {
                addedIterator.remove();
            }
        }

    }

    /**
     * Page membership test for keys from getGAHashKey: "_home_btn_3" matches page "home" but not
     * "hom", thanks to the trailing underscore.
     */
    private boolean isKeyContainsPagename(String key, String pagename) {
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(pagename)
                && key.startsWith("_" + pagename + "_");
    }

    void addGAView(GAPageProvider gaActivityInfo, View view, int index) {
        addGAView(gaActivityInfo, view, index, null, true, /* delayed */true);
    }

    /**
     * Registers a view with no index (Integer.MAX_VALUE), treated as on screen and checked after a
     * delay.
     */
    void addGAView(GAPageProvider gaActivityInfo, View view) {
        addGAView(gaActivityInfo, view, Integer.MAX_VALUE, null, true,/* delayed */
                true);
    }

    void addGAView(GAPageProvider gaActivityInfo, View view, int index,
                   String pageNameKey, boolean onScreen) {
        addGAView(gaActivityInfo, view, index, pageNameKey, onScreen, /* delayed */
                true);
    }

    /**
     * Stores the view and its key in the provider's map even when nothing is reported yet, so
     * showGAView can report it later. The on-screen check runs only if the provider wants views
     * shown and onScreen is true. With delayed set, the check runs 500 ms later through the view's
     * postDelayed; otherwise it runs at once.
     */
    void addGAView(GAPageProvider gaActivityInfo, View view, int index,
                   String pageNameKey, boolean onScreen, boolean delayed) {
        if (view == null || gaActivityInfo == null)
            return;

        if (!(view instanceof GAViewDotter)) {
            JudasLogger.error("view must inplements GAViewDotter interface");
            return;
        }

        // -1 is turned into Integer.MAX_VALUE so both mean "no index" in the key.
        String hashKey = getGAHashKey(gaActivityInfo, view,
                index == -1 ? Integer.MAX_VALUE : index, pageNameKey);

        // The map is keyed by view, so adding a view again replaces its earlier key.
        gaActivityInfo.getGAViews().put(view, hashKey);

        if (!gaActivityInfo.needShowGAView()) {
            return;
        }

        if (!onScreen) {
            return;
        }

        if (delayed) {
            final String hashKey_ = hashKey;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGAViewInternal(gaActivityInfo, view, hashKey_);
                }
            }, 500l);
        } else {
            showGAViewInternal(gaActivityInfo, view, hashKey);
        }
    }

    /**
     * Builds "_" + page + "_" + element, then an optional "_" + hash, then "_" + index. Page
     * "home", element "btn", no hash and index 2 give "_home_btn_2". The index must stay last
     * because showGAViewInternal parses the text after the last underscore back into an int.
     */
    private String getGAHashKey(GAPageProvider gaActivityInfo, View view,
                                int index, String pageNameKey) {
        String hashKey;
        hashKey = "_"
                + (pageNameKey == null ? gaActivityInfo.getPageName()
                : pageNameKey) + "_" + GAViewUtils.getGAString(view) + "";
        GAUserInfo gaUserInfo = GAViewUtils.getGAUserInfo(view);
        if (gaUserInfo != null && gaUserInfo.isHashEnabled()) {
            hashKey += "_" + gaUserInfo.getHash();
        }

        hashKey += "_" + index;
        return hashKey;
    }

    /**
     * Tries to report every registered view, or only those whose key belongs to pageNameKey when
     * one is given, and prunes entries whose view key is null. Each candidate must still pass the
     * page, on-screen and already-reported checks in showGAViewInternal.
     */
    void showGAView(GAPageProvider gaActivityInfo, String pageNameKey) {
        Iterator<Entry<View, String>> iterator = gaActivityInfo.getGAViews()
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<View, String> entry = iterator.next();
            if (entry.getKey() != null) {
                if (!TextUtils.isEmpty(pageNameKey)) {
                    if (isKeyContainsPagename(entry.getValue(), pageNameKey)) {
                        showGAViewInternal(gaActivityInfo, entry.getKey(),
                                entry.getValue());
                    }
                } else {
                    showGAViewInternal(gaActivityInfo, entry.getKey(),
                            entry.getValue());
                }
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Same walk as showGAView but with the stricter isViewOnScreenExact test.
     */
    @SuppressWarnings("unused")
    void showGAViewExact(GAPageProvider gaActivityInfo, String pageNameKey) {
        Iterator<Entry<View, String>> iterator = gaActivityInfo.getGAViews()
                .entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<View, String> entry = iterator.next();
            if (entry.getKey() != null) {
                if (!TextUtils.isEmpty(pageNameKey)) {
                    if (isKeyContainsPagename(entry.getValue(), pageNameKey)) {
                        showGAViewInternalExact(gaActivityInfo, entry.getKey(),
                                entry.getValue());
                    }
                } else {
                    showGAViewInternalExact(gaActivityInfo, entry.getKey(),
                            entry.getValue());
                }
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Reports a view event only when the key belongs to the provider's current page, the view's
     * top lies within the header and footer bounds, and the key has not been reported under the
     * current request id.
     */
    private void showGAViewInternal(GAPageProvider gaActivityInfo, View view,
                                    String hashKey) {
        if (!isKeyContainsPagename(hashKey, gaActivityInfo.getPageName())) {
            return;
        }

        if (!isViewOnScreen(gaActivityInfo, view)) {
            return;
        }
        if (isViewShowedBefore(hashKey, gaActivityInfo)) {
            return;
        }

        // The index comes from the key's last segment. A key ending in "_2147483647" yields
        // Integer.MAX_VALUE, which statisticsEvent treats as "keep the view's own index".
        statisticsEvent(
                view,
                Integer.valueOf(hashKey.substring(hashKey.lastIndexOf("_") + 1)),
                "view");
    }

    /**
     * Differs from showGAViewInternal only in using isViewOnScreenExact.
     */
    private void showGAViewInternalExact(GAPageProvider gaActivityInfo, View view,
                                         String hashKey) {
        if (!isKeyContainsPagename(hashKey, gaActivityInfo.getPageName())) {
            return;
        }

        if (!isViewOnScreenExact(gaActivityInfo, view)) {
            return;
        }

        if (isViewShowedBefore(hashKey, gaActivityInfo)) {
            return;
        }

        statisticsEvent(
                view,
                Integer.valueOf(hashKey.substring(hashKey.lastIndexOf("_") + 1)),
                "view");
    }

    /**
     * 只判断是否在屏幕内，不判断visibility是否visible
     */
    public boolean isViewOnScreen(GAPageProvider activityInfo, View view) {
        if (view == null || activityInfo == null)
            return false;

        boolean isViewOnScreen = false;

        int viewOnScreenLocation[] = new int[2];
        viewOnScreenLocation[1] = 0;
        try {
            // Any failure while reading the location counts as off screen.
            view.getLocationOnScreen(viewOnScreenLocation);
        } catch (Exception e) {
            return false;
        }

        // Only the top edge is tested; horizontal position and size are not. With header 100,
        // footer 50 and screen height 1920, a top from y 100 through 1870 counts as on screen.
        if ((activityInfo.getGAHeaderHeight()
                        <= viewOnScreenLocation[1]
                        && (viewOnScreenLocation[1] + activityInfo.getGAFooterHeight()) <= activityInfo
                        .getGAScreenHeight())
            ) {
            isViewOnScreen = true;
        }

        return isViewOnScreen;
    }

    /**
     * Stricter test: the view must be VISIBLE and have a non-zero measured height or width. Its
     * left edge must lie in [0, screen width), and its top must be at or below the header and
     * strictly above screen height minus footer. With the numbers above, a top of 1870 now fails,
     * since 1870 + 50 is not below 1920.
     */
    public boolean isViewOnScreenExact(GAPageProvider activityInfo, View view) {
        if (view == null || activityInfo == null)
            return false;

        boolean isViewOnScreen = false;

        int viewOnScreenLocation[] = new int[2];
        try {
            view.getLocationOnScreen(viewOnScreenLocation);
        } catch (Exception e) {
            return false;
        }

        if (
                view.getVisibility() == View.VISIBLE
                        && (view.getMeasuredHeight() > 0 || view
                        .getMeasuredWidth() > 0)
                        && viewOnScreenLocation[0] >= 0
                        && viewOnScreenLocation[0] < activityInfo
                        .getGAScreenWidth()
                        && activityInfo.getGAHeaderHeight() <= viewOnScreenLocation[1]
                        && viewOnScreenLocation[1]
                        + activityInfo.getGAFooterHeight() < activityInfo
                        .getGAScreenHeight())
        {
            isViewOnScreen = true;
        }

        return isViewOnScreen;
    }

    /**
     * Removes duplicate view reports per request. Index 0 of the marked list holds the request id,
     * and the rest are keys already reported under it. A new request id resets the list and counts
     * the key as first seen, and a repeated key returns true. No provider or no request id also
     * returns true, which blocks the report. Any false result records the key.
     */
    private boolean isViewShowedBefore(String hashKey,
                                       GAPageProvider activityInfo) {
        if (activityInfo == null || Statistics.getRequestId() == null) {
            return true;
        }

        if (activityInfo.getGAViewMarked().size() == 0
                || !Statistics.getRequestId().equals(
                activityInfo.getGAViewMarked().get(0))) { // index 为 0时，为requestId
            activityInfo.getGAViewMarked().clear();
            activityInfo.getGAViewMarked().add(0, Statistics.getRequestId());
            activityInfo.getGAViewMarked().add(hashKey);
            return false;
        }

        if (activityInfo.getGAViewMarked().contains(hashKey)) {
            return true;
        }

        activityInfo.getGAViewMarked().add(hashKey);
        return false;
    }

    /**
     * Only one processor is kept; setting a new one replaces the previous one.
     */
    @Deprecated
    void setGAProcessor(GAProcessor gaProcessor) {
        this.gaProcessor = gaProcessor;
    }

    @Deprecated
    public void removeGAProcessor() {
        gaProcessor = null;
    }

}
