/*
 * Statistics service that turns page views and events into name-value lists and sends them through
 * record. record fills in network, device, app and user fields that the caller did not supply,
 * then hands the list to push in DefaultStatisticsService. The upload URL is mirrored in a local
 * field so that uploadUrl can report it. The context stored at construction serves the debug
 * broadcast and the dpid preference lookup.
 */
package com.dianping.serviceimpl.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dianping.accountservice.AccountService;
import com.dianping.base.activity.DPActivity;
import com.dianping.base.app.DPApplication;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.statistics.impl.DefaultStatisticsService;
import com.dianping.util.Log;
import com.dianping.utils.DeviceUtils;
import com.dianping.utils.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyStatisticsService extends DefaultStatisticsService {

    public MyStatisticsService(Context context, String url) {
        this(context, "statistics", url);
    }

    public MyStatisticsService(Context context, String name, String url) {
        super(context, name, url);
        // The context is kept because event and record need it later, and the network helper is
        // created once and reused for every record.
        theContext = context;
        this.url = url;
        networkInfo = new NetworkInfoHelper(context);
    }

    @Override
    public void setUploadUrl(String url) {
        super.setUploadUrl(url);
        // Mirrors the new URL so that uploadUrl stays in step with the superclass.
        this.url = url;
    }

    @Override
    public void setUploadInterval(int interval) {
        super.setUploadInterval(interval);
    }

    @Override
    public void pageView(String pageUrl, List<NameValuePair> extras) {
        // The page URL is the first pair, under "url", followed by any caller extras in their
        // given order.
        List<NameValuePair> pageViewExtras = new ArrayList<NameValuePair>(10);
        pageViewExtras.add(new BasicNameValuePair("url", pageUrl));
        if (extras != null) {
            pageViewExtras.addAll(extras);
        }

        record(pageViewExtras);
    }

    @Override
    public void event(String category, String action, String label, int value, List<NameValuePair> extras) {
        List<NameValuePair> eventExtras = new ArrayList<NameValuePair>(10);

        eventExtras.add(new BasicNameValuePair("event_category", category));
        eventExtras.add(new BasicNameValuePair("event_action", action));
        // A null or empty label and a zero value are left out entirely, so the record cannot tell
        // a value of 0 apart from no value.
        if (label != null && label.length() > 0) {
            eventExtras.add(new BasicNameValuePair("event_label", label));
        }
        if (value != 0) {
            eventExtras.add(new BasicNameValuePair("event_value", String.valueOf(value)));
        }

        if (extras != null) {
            eventExtras.addAll(extras);
        }

        // In debug builds the raw event fields are also broadcast inside the app. The extras
        // travel there as one toString text, not as separate entries.
        if (Environment.isDebug()) {
            Intent intent = new Intent();
            intent.setAction("com.dianping.merchant.action.ADD_STATISTICS");

            Bundle bundl = new Bundle();
            bundl.putString("category", category);
            bundl.putString("action", action);
            bundl.putString("label", label);
            bundl.putInt("value", value);

            if (extras != null) {
                bundl.putString("extra", extras.toString());
            }
            intent.putExtras(bundl);
            theContext.sendBroadcast(intent);

            Log.v("GA", eventExtras.toString());
        }

        record(eventExtras);
    }

    public String uploadUrl() {
        return url;
    }

    @Override
    public void record(List<NameValuePair> extras) {
        Log.v("GA", extras.toString());
        // Slot 0 is reserved for app_type with the default "5". A caller's app_type overwrites
        // that slot instead of being appended, and if several are given the last one wins. For
        // example, extras [url=/a, app_type=7] start the list as [app_type=7, url=/a] before the
        // defaults.
        List<NameValuePair> records = new ArrayList<NameValuePair>(20);
        HashMap<String, NameValuePair> map = new HashMap<String, NameValuePair>(8);
        records.add(new BasicNameValuePair("app_type", "5"));

        for (NameValuePair pair : extras) {
            if ("app_type".equals(pair.getName())) {
                records.set(0, pair);
            } else {
                records.add(pair);
            }

            // The map only tracks which names the caller supplied. Duplicate names are all still
            // appended to records, and each default below is added only when its name is absent.
            map.put(pair.getName(), pair);
        }

        if (!map.containsKey("network")) {
            records.add(new BasicNameValuePair("network", networkInfo.getNetworkInfo()));
        }

        if (!map.containsKey("timestamp")) {
            String timeStr = String.valueOf(System.currentTimeMillis());
            records.add(new BasicNameValuePair("timestamp", timeStr));
        }

        if (!map.containsKey("app_version")) {
            records.add(new BasicNameValuePair("app_version", Environment.versionName()));
        }

        if (!map.containsKey("app_market")) {
            String market = Environment.source();
            // Market, manufacturer, MAC and IMEI are added only when non-null, while model and
            // uuid are added with whatever value they have.
            if (market != null)
                records.add(new BasicNameValuePair("app_market", market));
        }

        if (!map.containsKey("platform")) {
            records.add(new BasicNameValuePair("platform", "Android"));
        }

        if (!map.containsKey("platform_version")) {
            records.add(new BasicNameValuePair("platform_version", Build.VERSION.RELEASE));
        }

        if (!map.containsKey("manufacture")) {
            String manufacture = Build.MANUFACTURER;
            if (manufacture != null) {
                records.add(new BasicNameValuePair("manufacture", manufacture));
            }
        }

        if (!map.containsKey("model")) {
            records.add(new BasicNameValuePair("model", Build.MODEL));
        }

        if (!map.containsKey("mac")) {
            String mac = DeviceUtils.mac();
            if (mac != null) {
                records.add(new BasicNameValuePair("mac", mac));
            }
        }

        if (!map.containsKey("imei")) {
            String imei = Environment.imei();
            if (imei != null) {
                records.add(new BasicNameValuePair("imei", imei));
            }
        }

        if (!map.containsKey("uuid")) {
            records.add(new BasicNameValuePair("uuid", Environment.uuid()));
        }

        if (!map.containsKey("userid")) {
            // The account service is fetched from the application on first need and cached in the
            // field. A user id of 0 means no userid pair is sent.
            if (accountService == null) {
                accountService = (AccountService) DPApplication.instance().getService("account");
            }
            int id = accountService.id();
            if (id != 0) {
                records.add(new BasicNameValuePair("userid", String.valueOf(id)));
            }
        }

        if (!map.containsKey("dpid")) {
            // Reads dpid from the app's preferences and sends an empty string when none was
            // stored.
            records.add(new BasicNameValuePair("dpid",
                    DPActivity.preferences(theContext).getString("dpid", "")));
        }

        // Adds debug=1 only while Log.LEVEL is at most 6 and the caller did not set debug itself.
        if (Log.LEVEL <= 6 && !map.containsKey("debug")) {
            records.add(new BasicNameValuePair("debug", "1"));
        }

        Log.v("GA_ALL", records.toString());
        // The completed list, with caller pairs first and defaults after, goes to the superclass's
        // push.
        push(records);
    }

    /**
     * theContext and url are set in the constructor, and url is set again by setUploadUrl.
     * accountService starts null and is filled on the first record that needs a userid.
     */
    private Context theContext;
    private String url;
    private AccountService accountService;
    private NetworkInfoHelper networkInfo;
}
