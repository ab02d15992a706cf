/*
 * Locates the device through the app's "location" service with Robolectric's LocationManager
 * shadow and the local merchant API server acting as the app's mock server. The test grants both
 * location permissions, enables GPS with a last known position, and listens for callbacks whose
 * status is 3. It then refreshes and pumps the main looper until one arrives or 20 s pass. Finally
 * it reads the city, the reported location and the raw coordinate from the service. tearDown
 * switches off the network mock and debug mode and stops the server.
 */
package com.dianping.locationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's "location" service locates the device (its position set on the device's location
 * provider) and turns it into a city through the location API (the stand-in): listeners hear the
 * located state and the city is the one of the set position.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private MerchantApiServer server;

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        // Null when settle threw before the server started.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void reportsTheCityOfTheSetPosition() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();

        DPApplication app = (DPApplication) RuntimeEnvironment.getApplication();
        // Both permissions are granted before refresh, along with the enabled provider and last
        // position set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The position 39.91, 116.40 is the one the city and coordinates below must match; it is
        // stamped with the current time.
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(39.91);
        position.setLongitude(116.40);
        position.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);

        LocationService location = app.locationService();
        // A one-element array, because the anonymous listener cannot assign a local variable; it
        // counts callbacks with status 3.
        final int[] states = new int[1];
        location.addListener(new LocationListener() {
            @Override
            public void onLocationChanged(LocationService service) {
                if (service.status() == 3) {
                    states[0]++;
                }
            }
        });
        // refresh must report true for the wait below to make sense.
        assertTrue(location.refresh());

        // Runs the main looper every 10 ms for up to 20000 ms, stopping as soon as one status-3
        // callback is counted.
        long end = System.currentTimeMillis() + 20000;
        while (states[0] == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one status-3 callback had arrived when the loop stopped.
        assertEquals(1, states[0]);
        DPObject city = location.city();
        // The city the location API answered for the set position.
        assertEquals(2, city.getInt("ID"));
        assertEquals("北京", city.getString("Name"));
        // Both the reported location and the raw coordinate keep the latitude set above, within
        // 1e-6.
        assertEquals(39.91, location.location().getDouble("Lat"), 1e-6);
        assertEquals(39.91, location.realCoordinate().latitude(), 1e-6);
    }
}
