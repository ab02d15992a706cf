/*
 * Connects the statistics SDK to the app. initStatistics registers an environment that answers the
 * SDK's queries about channel, location, user, city, dpid and notification state, plus a network
 * handler that fetches the union id through the app's mapi service. It also reports page start and
 * end on activity resume and pause, and keeps the SDK's dpid in step with DpidManager. The manager
 * is a lazily created singleton whose one piece of state is the pending union id request, shared
 * by sendRequest and that request's callbacks.
 */
package com.dianping.app;

import android.app.Activity;

import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.diting.DitingFacade;
import com.dianping.model.Location;
import com.dianping.util.Logger;
import com.dianping.util.TextUtils;
import com.dianping.utils.PermissionUtils2;
import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.StatisticsActivityLifecycleCallbacks;
import com.meituan.android.common.unionid.AbsNetworkHandler;

import java.util.Map;

public class StatisticsManager {

    /**
     * Non-null only while a union id request is in flight; both finish and fail clear it.
     */
    private MApiRequestSpec unionIdRequest;

    private static StatisticsManager instance;

    static {
        com.meituan.android.paladin.b.a("990bdbcce648d37bfa8460059b8698fa");
    }

    private StatisticsManager() {
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static StatisticsManager getInstance(){
        if(instance == null){
            synchronized (StatisticsManager.class){
                if(instance == null){
                    instance = new StatisticsManager();
                }
            }
        }
        return instance;
    }

    public String getUnionId(){
        return Statistics.getUnionId();
    }

    /**
     * Exceptions from the SDK are printed and swallowed, so callers, including the dpid listener
     * below, never see them.
     */
    public void setDpId(String dpid){
        try {
            Statistics.setDPID(dpid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null application; each other call registers another lifecycle callback
     * and another dpid listener.
     */
    public void initStatistics(final DPApplication application) {
        if (application == null) {
            return;
        }

        // The getters below compute their values each time they are called, for example reading
        // the account and city ids from the application at that moment.
        Statistics.init(DPApplication.instance(), new AbsEnvironment() {
            @Override
            public String getAppName() {
                return null;
            }

            @Override
            public String getCh() {
                // Appending an empty string turns the channel into a String whatever its declared
                // type.
                return DeviceInfo.getChannel() + "";
            }

            @Override
            public String getImsi() {
                return null;
            }

            @Override
            public String getLat() {
                Location tempLocation = currentLocation();
                // Without a location both coordinates report "0.0" rather than null.
                if (!tempLocation.isPresent) {
                    return "0.0";
                }
                return Double.toString(tempLocation.latitude());

            }

            @Override
            public String getLng() {
                Location tempLocation = currentLocation();
                if (!tempLocation.isPresent) {
                    return "0.0";
                }
                return Double.toString(tempLocation.longitude());
            }

            @Override
            public String getLch() {
                return null;
            }

            @Override
            public String getMno() {
                return null;
            }

            @Override
            public String getDPID() {
                return DpidManager.getInstance().getDpid();
            }

            @Override
            public String getPushId() {
                return null;
            }

            @Override
            public String getLoginType() {
                return null;
            }

            @Override
            public String getUid() {
                // The account id is turned into a string by concatenation, as is the city id
                // below.
                return DPApplication.instance().accountService().id() + "";
            }

            @Override
            public String getSubcid() {
                return null;
            }

            @Override
            public String getCityId() {
                return DPApplication.instance().city().id() + "";
            }

            @Override
            public String getPs() {

                // Notification permission is reported as "1" when enabled and "0" otherwise.
                return PermissionUtils2.isNotificationEnabled() ? "1" : "0";
            }

            @Override
            public String getLocalSource() {
                return DeviceInfo.getLocalSource();
            }

            // Starts from Location(false), so a Location is always returned; if the service or its
            // location is missing, or decoding throws, that absent location comes back and the lat
            // and lng getters fall back to "0.0".
            private Location currentLocation(){
                Location tempLocation = new Location(false);
                try {
                    if (application.locationService() != null && application.locationService().location() != null)
                        tempLocation = application.locationService().location().decodeToObject(Location.DECODER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return tempLocation;
            }
        }, new AbsNetworkHandler() {

            @Override
            public void sendRequest(String url, final Map<String, ? extends Object> map, final INetworkCallback callback) {
                // Acts only when no request is pending and the map has a "data" entry, so a call
                // made while a request is in flight sends nothing; the "unionid" and "data" values
                // are posted as unionid and deviceinfo.
                if (unionIdRequest == null && map != null && map.get("data") != null) {
                    unionIdRequest = SecureMApiRequest.post2("http://api.app.example/mapi/framework/getunionid.bin",
                            "unionid", map.get("unionid").toString(),
                            "deviceinfo", map.get("data").toString());
                    // 发起网络请求
                    DPApplication.instance().mapiService().exec(unionIdRequest, new RequestListener2() {

                        @Override
                        public void onRequestFailed(Request2 request, Response2 response) {
                            fail((MApiRequestSpec) request, (MApiResponse) response);
                        }

                        @Override
                        public void onRequestFinish(Request2 request, Response2 response) {
                            finish((MApiRequestSpec) request, (MApiResponse) response);
                        }

                        // Clears the pending marker first, so a later sendRequest can start again,
                        // then passes the result's string form, or an empty string when the
                        // response or its result is null.
                        public void finish(MApiRequestSpec request, MApiResponse response) {

                            unionIdRequest = null;
                            if (response != null && response.result() != null) {
                                // 请求成功
                                callback.success(response.result().toString());
                            } else {
                                callback.success("");
                            }
                        }

                        // Failures also report an empty string through success, the same value
                        // finish gives for a response with no result.
                        public void fail(MApiRequestSpec request, MApiResponse response) {
                            unionIdRequest = null;
                            callback.success("");
                            Logger.info("mapi_unionid", "getunionid.bin fail!");
                        }
                    });
                }
            }
        });

        // Each resume starts and each pause ends page tracking for that activity.
        application.registerActivityLifecycleCallbacks(new StatisticsActivityLifecycleCallbacks() {

            @Override
            public void onActivityResumed(Activity activity) {
                DitingFacade.trackPageStart(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                DitingFacade.trackPageEnd(activity);
            }

        });

        // The current dpid is pushed at once only if it is non-empty, and the listener forwards
        // only non-empty changes, so an empty dpid never replaces one already set.
        String dpid = DpidManager.getInstance().getDpid();
        if(!TextUtils.isEmpty((CharSequence) dpid)){
            setDpId(dpid);
        }
        DpidManager.getInstance().addListener(new DpidManager.DpidChangeListener() {
            @Override
            public void onDpidChanged(String newDpid, String oldDpid) {
                if (!TextUtils.isEmpty((CharSequence) newDpid)) {
                    setDpId(newDpid);
                }
            }
        });
    }

}
