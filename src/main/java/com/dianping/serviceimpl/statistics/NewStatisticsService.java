/*
 * Statistics service for the newer record format. Page views and events become name-value lists,
 * record merges in location, app, device and user defaults the caller left out, and push in
 * NewDefaultStatisticsService receives the final list. An event carries only its action as
 * element_id and its value as index. The location and account services are looked up from the
 * application on first use and cached in fields. In debug builds each record is also broadcast
 * inside the app and posted as JSON to a domain taken from the debug data source, before it is
 * pushed.
 */
package com.dianping.serviceimpl.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.accountservice.AccountService;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.DPActivity;
import com.dianping.base.app.DPApplication;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.debug.entity.DebugDataSource;
import com.dianping.locationservice.LocationService;
import com.dianping.util.Log;
import com.dianping.utils.DeviceUtils;
import com.dianping.utils.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NewStatisticsService extends NewDefaultStatisticsService {

    public NewStatisticsService(Context context, String url) {
        // Uses the fixed service name "statistics_new" for this store.
        this(context, "statistics_new", url);
    }

    public NewStatisticsService(Context context, String name, String url) {
        super(context, name, url);
        theContext = context;
        this.url = url;
    }

    @Override
    public void setUploadUrl(String url) {
        super.setUploadUrl(url);
        // Keeps uploadUrl in step with the superclass's upload URL.
        this.url = url;
    }

    @Override
    public void setUploadInterval(int interval) {
        super.setUploadInterval(interval);
    }

    @Override
    public void pageView(String pageUrl, List<NameValuePair> extras) {
        List<NameValuePair> pageViewExtras = new ArrayList<NameValuePair>(10);
        // The page URL becomes the first pair, followed by the caller's extras.
        pageViewExtras.add(new BasicNameValuePair("url", pageUrl));
        if (extras != null) {
            pageViewExtras.addAll(extras);
        }

        record(pageViewExtras);
    }

    @Override
    public void event(String category, String action, String label, int value, List<NameValuePair> extras) {
        // The pairs are appended to the caller's own list when one is given, so that list is
        // modified. index is always sent, including for a value of 0.
        if (extras == null) {
            extras = new ArrayList<NameValuePair>();
        }
        extras.add(new BasicNameValuePair("element_id", action));
        extras.add(new BasicNameValuePair("index", String.valueOf(value)));
        record(extras);
    }

    @Override
    public void record(List<NameValuePair> extras) {
        List<NameValuePair> records = new ArrayList<NameValuePair>(20);
        HashMap<String, NameValuePair> map = new HashMap<String, NameValuePair>(8);
        // Slot 0 holds app_type, default "5", and a caller's app_type replaces it in place. For
        // example, extras [element_id=x, app_type=7] give [app_type=7, element_id=x, ...defaults].
        records.add(new BasicNameValuePair("app_type", "5"));

        for (NameValuePair pair : extras) {
            if ("app_type".equals(pair.getName())) {
                records.set(0, pair);
            } else {
                records.add(pair);
            }

            // The map only records which names were supplied. Each default below is added only
            // when its name is missing, and duplicate caller names all remain in records.
            map.put(pair.getName(), pair);
        }

        if (!map.containsKey("timestamp")) {
            String timeStr = String.valueOf(System.currentTimeMillis());
            records.add(new BasicNameValuePair("timestamp", timeStr));
        }

        if (!map.containsKey("city_id")) {
            // city_id comes from the configured location city and is always added when absent,
            // whatever its id.
            int cityId = DPApplication.instance().cityConfig().locationCity().id();
            records.add(new BasicNameValuePair("city_id", String.valueOf(cityId)));
        }
        
        if (!map.containsKey("locate_city_id")) {
            // The service is fetched lazily here and again in the next block, because this block
            // is skipped when the caller supplies locate_city_id, and the coordinates block must
            // then do its own lookup.
            if(locationService == null){
                locationService = (LocationService) DPApplication.instance().getService("location");
            }
            DPObject city = locationService.city();
            // A missing city maps to 0, and only positive ids are sent. For example, city null
            // gives 0, so the pair is omitted until the service knows a city.
            int cityId = city == null ? 0 : city.getInt("ID");
            if(cityId>0){
                records.add(new BasicNameValuePair("locate_city_id", String.valueOf(cityId)));
            }
        }
        
        // Coordinates are filled only when the caller gave neither. Supplying just one of
        // longitude or latitude suppresses both defaults, and nothing is added while the service
        // has no location.
        if (!map.containsKey("longitude")&&!map.containsKey("latitude")) {
            if(locationService == null){
                locationService = (LocationService) DPApplication.instance().getService("location");
            }
            DPObject location = locationService.location();
            if(location != null){
                records.add(new BasicNameValuePair("longitude", String.valueOf(location.getDouble("Lng"))));
                records.add(new BasicNameValuePair("latitude", String.valueOf(location.getDouble("Lat"))));
            }
        }

        if (!map.containsKey("app_version")) {
            records.add(new BasicNameValuePair("app_version", Environment.versionName()));
        }

        if (!map.containsKey("app_market")) {
            String market = Environment.source();
            // Market, manufacturer, MAC and IMEI are added only when non-null, while model and
            // uuid are added as they come.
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
            // The account service is looked up once and cached. A user id of 0 means no userid
            // pair is added.
            if (accountService == null) {
                accountService = (AccountService) DPApplication.instance().getService("account");
            }
            int id = accountService.id();
            if (id != 0) {
                records.add(new BasicNameValuePair("userid", String.valueOf(id)));
            }
        }

        if (!map.containsKey("dpid")) {
            // The stored dpid is read from preferences, with an empty string when unset.
            records.add(new BasicNameValuePair("dpid",
                    DPActivity.preferences(theContext).getString("dpid", "")));
        }

        // debug=1 is added only while Log.LEVEL is at most 6 and the caller has not set debug.
        if (Log.LEVEL <= 6 && !map.containsKey("debug")) {
            records.add(new BasicNameValuePair("debug", "1"));
        }

        if (Environment.isDebug()) {
            // The debug path logs and broadcasts only the caller's extras, as one content string
            // with mode 1. It then uploads both those extras and the full records.
            Log.v("GA_ALL", extras.toString());
            Intent intent = new Intent();
            intent.setAction("com.dianping.merchant.action.ADD_STATISTICS");

            Bundle bundl = new Bundle();
            bundl.putInt("mode", 1);
            bundl.putString("content", extras.toString());
            intent.putExtras(bundl);
            theContext.sendBroadcast(intent);
            uploadGAToMock(extras, records);
        }
        // Exceptions from building and sending the debug upload are caught inside it and logged,
        // so those do not prevent the push.
        push(records);
    }

    public String uploadUrl() {
        return url;
    }
    
    private void uploadGAToMock(List<NameValuePair> extras, List<NameValuePair> records) {
        // 上传GA
        String mockURLs = DebugDataSource.getBizModuleByDomainKey("平台").getCurrentDomain();
        // The upload is skipped when the debug data source has no current domain. Otherwise the
        // script name is appended directly, with no separator added.
        if (!TextUtils.isEmpty(mockURLs)) {
            String mockURL = mockURLs + "mobile-watch-auto-ga.js";
            JSONObject data = new JSONObject();
            JSONObject gaData = new JSONObject();
            JSONObject essential = new JSONObject();
            try {
                // Builds {"ga": final records, "essential": caller extras}, dropping pairs whose
                // value is null. A repeated name keeps its last value, because JSONObject.put
                // replaces earlier entries.
                for (NameValuePair values : records) {
                    if (values.getValue() != null) {
                        gaData.put(values.getName(), values.getValue());
                    }
                }
                data.put("ga", gaData);
                
                for (NameValuePair values : extras) {
                    if (values.getValue() != null) {
                        essential.put(values.getName(), values.getValue());
                    }
                }
                data.put("essential", essential);
                
                // The JSON text is sent as the UTF-8 POST body through the application's HTTP
                // service.
                BasicHttpRequest basicHttpPost = new BasicHttpRequest(mockURL, "POST",
                        new StringInputStream(data.toString(), "UTF-8"));
                HttpService service = DPApplication.instance().httpService();
                // The handler takes no action in any callback, so the upload's outcome never feeds
                // back into recording.
                FullRequestHandle<HttpRequest, HttpResponse> requestHandler = new FullRequestHandle<HttpRequest, HttpResponse>() {

                    @Override
                    public void onRequestStart(HttpRequest request) {

                    }

                    @Override
                    public void onRequestProgress(HttpRequest request, int count, int total) {

                    }

                    @Override
                    public void onRequestFinish(HttpRequest request, HttpResponse response) {
                    }

                    @Override
                    public void onRequestFailed(HttpRequest request, HttpResponse response) {

                    }

                };
                service.exec(basicHttpPost, requestHandler);
            } catch (Exception e) {
                // Any JSON or request error here is only logged.
                Log.e("error: " + e);
            }
        }
    }

    /**
     * theContext and url are set in the constructor, and url is set again by setUploadUrl. The two
     * service fields start null and are filled on first use in record.
     */
    private Context theContext;
    private String url;
    private AccountService accountService;
    private LocationService locationService;
}
