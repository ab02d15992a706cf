package com.meituan.android.common.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.channel.DefaultEnvironment;
import com.meituan.android.common.unionid.AbsNetworkHandler;
import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.common.unionid.oneid.cache.OneIdSharePref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The statistics set-up the app's start does (StatisticManager.init): the union id is asked of
 * the app's server through its network handler and kept; the device's one id (dpid) is made once
 * and told to the listener. A plain Application hosts it, so the app's own start (which sets
 * statistics up with its mapi handler) does not run first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsTest {

    private static AbsEnvironment environment() {
        return environment(true);
    }

    private static AbsEnvironment environment(final boolean pushIdReady) {
        return new AbsEnvironment() {
            @Override public String getLch() { return null; }
            @Override public String getCh() { return "1"; }
            @Override public String getImsi() { return null; }
            @Override public String getMno() { return null; }
            @Override public String getLng() { return "0.0"; }
            @Override public String getLat() { return "0.0"; }
            @Override public String getPushId() {
                if (!pushIdReady) {
                    throw new IllegalStateException("push id not yet available");
                }
                return null;
            }
            @Override public String getSubcid() { return null; }
            @Override public String getDPID() { return null; }
            @Override public String getUid() { return "0"; }
            @Override public String getCityId() { return "1"; }
            @Override public String getPs() { return "0"; }
            @Override public String getLocalSource() { return null; }
            @Override public String getAppName() { return null; }
            @Override public String getLoginType() { return null; }
        };
    }

    /** The one-id preferences are one for the run: a one id made by the app's start in an earlier test goes. */
    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        OneIdSharePref.getInstance(RuntimeEnvironment.getApplication()).setOneId(null);
        // The start's own union id request (to a server this machine can't reach) ends first.
        java.lang.reflect.Field requesting = com.meituan.android.common.unionid.UnionIdHandler.class.getDeclaredField("requesting");
        requesting.setAccessible(true);
        Object handler = com.meituan.android.common.unionid.UnionIdHandler.getSingleInstance(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 20000;
        while ((Boolean) requesting.get(handler) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The handler is one for the run and keeps the first app's store: this app's is a new one.
        java.lang.reflect.Field instance = com.meituan.android.common.unionid.UnionIdHandler.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void initAsksTheServerForTheUnionIdOnceAndKeepsIt() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Map<String, ?>> requests = new ArrayList<>();
        AbsNetworkHandler server = new AbsNetworkHandler() {
            @Override
            public void sendRequest(String url, Map<String, ? extends Object> params, INetworkCallback callback) {
                requests.add(params);
                callback.success("{\"data\":{\"unionId\":\"u-123456789\"}}");
            }
        };

        Statistics.init(app, environment(), server);

        assertTrue(Statistics.isInitialized());
        assertEquals(1, requests.size());
        assertEquals("", requests.get(0).get("unionid"));
        assertNotNull(requests.get(0).get("data"));
        assertEquals("u-123456789", Statistics.getUnionId());

        // A second start finds the id stored and asks no more.
        Statistics.init(app, environment(), server);
        assertEquals(1, requests.size());
    }

    @Test
    public void aValueTheAppCannotGiveYetLeavesTheOthersInTheEnvironment() {
        Map<String, String> env = new DefaultEnvironment(environment(false)).getEnvironment();
        // the push id is left out; the city and the user still go with every event
        assertEquals("1", env.get("city_id"));
        assertEquals("0", env.get("uid"));
    }

    @Test
    public void oneIdIsMadeOnceFromTheDeviceIdsAndToldToTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        OneIdHandler handler = OneIdHandler.getInstance(app);
        handler.init();
        final List<String> told = new ArrayList<>();
        handler.registerChangeListener(told::add);

        String dpid = handler.getOneIdByDpid("uuid-1", "android-1", "serial-1", "", "channel");

        assertNotNull(dpid);
        assertEquals(32, dpid.length());
        assertEquals(1, told.size());
        assertEquals(dpid, told.get(0));
        // Asked again with other ids, the device keeps its id and nobody is told again.
        assertEquals(dpid, handler.getOneIdByDpid("uuid-2", null, null, null, null));
        assertEquals(1, told.size());
    }
}
