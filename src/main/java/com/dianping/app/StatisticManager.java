/*
 * Lazily created singleton that wires the statistics library into the app. init gives the library
 * an environment object that answers channel, location, dpid, user, city and notification queries
 * on demand. It also gives it a network handler that fetches the union id through the app's mapi
 * service and keeps at most one such request pending in mUnionidRequest. init then registers
 * activity callbacks that call DTAnalytics on resume and pause, pushes the current dpid and
 * subscribes to dpid changes. The other public methods are thin wrappers over the library's static
 * calls.
 */
package com.dianping.app;

import android.app.Activity;

import com.dianping.base.app.DpIdManager;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.diting.DTAnalytics;
import com.dianping.model.Location;
import com.dianping.util.Log;
import com.dianping.util.TextUtils;
import com.dianping.utils.JlaPermissionHelper;
import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.StatisticsActivityLifecycleCallbacks;
import com.meituan.android.common.unionid.AbsNetworkHandler;
import com.meituan.android.paladin.b;

import java.util.Map;

public class StatisticManager {

    private static StatisticManager instance;
    /**
     * Pending union-id request. While it is non-null, sendRequest ignores further calls. It is
     * reset to null in both the finish and failure callbacks.
     */
    private MApiRequest mUnionidRequest;

    static {
        b.a("990bdbcce648d37bfa8460059b8698fa");
    }

    private StatisticManager() {}

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from building two instances.
     */
    public static StatisticManager getInstance() {
        if (instance == null) {
            synchronized (StatisticManager.class) {
                if (instance == null) instance = new StatisticManager();
            }
        }
        return instance;
    }

    public String getUnionId() {
        return Statistics.getUnionId();
    }

    public boolean isEmptyOfUnionId() {
        return TextUtils.isEmpty(Statistics.getUnionId());
    }

    /**
     * Exceptions from the library are printed and swallowed, so callers never see a failure from
     * setting the dpid.
     */
    public void setDPID(String dpid) {
        try {
            Statistics.setDPID(dpid);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null application. The library is initialised with
     * DPApplication.instance() rather than the argument, while location lookups use the argument's
     * locationService.
     */
    public void init(final DPApplication application){
        if( application != null ){
            Statistics.init(DPApplication.instance(), new AbsEnvironment() {
                @Override
                public String getLch() {
                    // Callbacks that return null leave that field without a value for the library.
                    return null;
                }

                @Override
                public String getCh() {
                    // Concatenating with an empty string turns whatever Environment.source()
                    // returns into text.
                    return ""+Environment.source();
                }

                @Override
                public String getImsi() {
                    return null;
                }

                @Override
                public String getMno() {
                    return null;
                }

                @Override
                public String getLng() {
                    Location location = getLocation();
                    // When no location is present the library gets "0.0" rather than null.
                    // Otherwise Double.toString formats the value, e.g. 121.47 becomes "121.47".
                    if (!location.isPresent)
                        return "0.0";
                    return Double.toString(location.longitude());
                }

                @Override
                public String getLat() {
                    Location location = getLocation();
                    if (!location.isPresent)
                        return "0.0";
                    return Double.toString(location.latitude());
                }

                @Override
                public String getPushId() {
                    return null;
                }

                @Override
                public String getSubcid() {
                    return null;
                }

                @Override
                public String getDPID() {
                    return DpIdManager.getInstance().getDpid();
                }

                @Override
                public String getUid() {
                    // Account id and city id are read fresh on every call, so a later login or
                    // city change shows up in the next query.
                    return ""+DPApplication.instance().accountService().id();
                }

                @Override
                public String getCityId() {
                    return ""+DPApplication.instance().city().id();
                }

                @Override
                public String getPs() {
                    if (JlaPermissionHelper.areNotificationsEnabled()) {
                        return "1";
                    } else {
                        return "0";
                    }
                }

                @Override
                public String getLocalSource() {
                    return Environment.localSource();
                }

                @Override
                public String getAppName() {
                    return null;
                }

                @Override
                public String getLoginType() {
                    return null;
                }

                // Starts from new Location(false) as the fallback. It is replaced only when the
                // location service and its current location both exist and decoding succeeds. A
                // decoding exception is printed and the fallback is kept.
                private Location getLocation() {
                    Location location = new Location(false);
                    try {
                        if (application.locationService() != null && application.locationService().location() != null)
                            location = application.locationService().location().decodeToObject(Location.DECODER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return location;
                }

            }, new AbsNetworkHandler() {
                @Override
                public void sendRequest(String s, Map<String, ? extends Object> map, final INetworkCallback iNetworkCallback) {
                    // The call is dropped, and the callback never invoked, when a request is
                    // already pending or the map or its "data" entry is missing.
                    if (mUnionidRequest == null && map != null && map.get("data") != null) {
                        mUnionidRequest = BasicMApiRequest.mapiPost(
                            "http://mapi.dianping.com/mapi/framework/getunionid.bin",
                            "unionid", map.get("unionid").toString(), "deviceinfo", map.get("data").toString());
                        DPApplication.instance().mapiService().exec(mUnionidRequest, new RequestHandler<MApiRequest, MApiResponse>() {

                            @Override
                            public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
                                // Clearing the pending request first lets the next sendRequest
                                // start a new fetch.
                                mUnionidRequest = null;
                                if(mApiResponse != null && mApiResponse.result() != null) {
                                    // A non-null result is passed on as its toString() text. A
                                    // missing response or result is reported as success with an
                                    // empty string.
                                    iNetworkCallback.success(mApiResponse.result()
                                            .toString());
                                }else{
                                    iNetworkCallback.success("");
                                }
                            }

                            @Override
                            public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
                                mUnionidRequest = null;
                                // Failure is also reported through success with an empty string,
                                // so the library receives an empty answer rather than an error.
                                iNetworkCallback.success("");
                                Log.i("mapi_unionid","getunionid.bin fail!");
                            }

                        });
                    }
                }
            });

            // Registered on the passed application, so every activity resume and pause reaches
            // DTAnalytics.
            application.registerActivityLifecycleCallbacks(new StatisticsActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    DTAnalytics.autoPV(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    DTAnalytics.autoPD(activity);
                }
            });

            // Pushes an already known dpid at once. An empty one is skipped and left to the change
            // listener below.
            String dpid = DpIdManager.getInstance().getDpid();
            if(!TextUtils.isEmpty(dpid)){
                setDPID(dpid);
            }
            DpIdManager.getInstance().registerChangeListener(new DpIdManager.DpIdChangeListener() {
                @Override
                public void onChange(String dpid, String newDpid) {
                    // Empty values are skipped here as well, matching the initial push.
                    if(!TextUtils.isEmpty(dpid)){
                        setDPID(dpid);
                    }
                }
            });
        }
    }
}
