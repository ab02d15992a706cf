/*
 * Runs one locate at a time for a single callback: locate first stops any earlier round, then
 * takes the newest last-known fix among the enabled providers, or else registers for updates with
 * a 15-second timeout. A fix is reported to the callback as the raw coordinate, then posted as a
 * reverse-geocoding form request whose DPObject answer becomes the location. The timeout, the
 * update listener and the pending request are shared state that stop() clears; answers to a
 * request that was aborted or replaced are dropped by an identity check. Every failure path logs,
 * reports its code to LocationMonitor and calls onLocateFailed.
 */
package com.dianping.locationservice.impl286.dpgeo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.locationservice.impl286.monitor.LocationMonitor;
import com.dianping.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device through its location providers (the newest known fix, else one update within
 * 15 seconds) and turns the coordinate into a location with its city by the reverse-geocoding
 * (rgc) request of the location API. The location object that comes back (Lat, Lng, Address,
 * City ...) is handed to the callback.
 */
public class DPGeoServiceImpl implements GeoLocateService, RequestHandler<MApiRequest, MApiResponse> {

    /**
     * The "impl" query parameter with IMPL is appended to this address in sendRgc.
     */
    public static final String RGC_URL = "https://l.api.merchant.example/rgc.bin";
    public static final int IMPL = 286;
    /**
     * Bounds only the wait for a fresh update; a last-known fix skips the wait entirely.
     */
    private static final long LOCATE_TIMEOUT = 15000L;

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static DPGeoServiceImpl instance;

    /**
     * Runs the timeout on the main thread, the same looper the location updates are delivered on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GeoLocateCallback callback;
    private MApiRequest rgcRequest;
    private LocationListener updateListener;
    /**
     * Only used to label failure logs with the caller's round.
     */
    private long token;

    /**
     * Fires only if no update arrived in time: it unregisters the listener and reports code 105.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopUpdates();
            fail(105, "locate time out");
        }
    };

    public static synchronized DPGeoServiceImpl getInstance() {
        if (instance == null) {
            instance = new DPGeoServiceImpl();
        }
        return instance;
    }

    @Override
    public void setCallback(GeoLocateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void locate(long token) {
        // Cancels the previous round's timeout, update listener and geocoding request, so the new
        // round's result cannot mix with an old one.
        stop();
        this.token = token;
        LocationManager manager = locationManager();
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                try {
                    Location known = manager.getLastKnownLocation(provider);
                    // Keeps the fix with the latest getTime; for example a gps fix at 1000 and a
                    // network fix at 2000 gives the network one. A provider that throws
                    // SecurityException is logged and skipped.
                    if (known != null && (best == null || known.getTime() > best.getTime())) {
                        best = known;
                    }
                } catch (SecurityException e) {
                    Log.w("DPGeoService", "no permission for " + provider);
                }
            }
        }
        if (best != null) {
            onFix(best);
            return;
        }
        // Without a location manager or an enabled provider there is nothing to wait for, so the
        // round fails at once with code 102.
        if (manager == null || manager.getProviders(true).isEmpty()) {
            fail(102, "no location provider");
            return;
        }
        updateListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The first update from any provider ends the wait: cancelling the timeout and
                // removing the listener means only one fix reaches onFix.
                handler.removeCallbacks(timeout);
                stopUpdates();
                onFix(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : manager.getProviders(true)) {
                // Zero minimum time and distance ask for the first update as soon as a provider
                // has one.
                manager.requestLocationUpdates(provider, 0L, 0f, updateListener, Looper.getMainLooper());
            }
            handler.postDelayed(timeout, LOCATE_TIMEOUT);
        } catch (SecurityException e) {
            updateListener = null;
            fail(101, "permission denied");
        }
    }

    @Override
    public synchronized void stop() {
        handler.removeCallbacks(timeout);
        stopUpdates();
        if (rgcRequest != null) {
            MApiService service = mapiService();
            if (service != null) {
                // The abort is followed by nulling the field, so an answer that still arrives
                // fails the identity check in onRequestFinish.
                service.abort(rgcRequest, this, true);
            }
            rgcRequest = null;
        }
    }

    private void onFix(Location location) {
        // A fix without extras gets its own latitude and longitude as gpslat and gpslng; extras
        // already present are left untouched.
        if (location.getExtras() == null) {
            Bundle extras = new Bundle();
            extras.putDouble("gpslat", location.getLatitude());
            extras.putDouble("gpslng", location.getLongitude());
            location.setExtras(extras);
        }
        if (callback != null) {
            // The callback hears the raw coordinate before geocoding starts, so it sees the fix
            // even if the request later fails.
            callback.onLocationReceived(location);
        }
        sendRgc(location);
    }

    private void sendRgc(Location location) {
        MApiService service = mapiService();
        if (service == null) {
            fail(102, "no mapi service");
            return;
        }
        Uri.Builder builder = Uri.parse(RGC_URL).buildUpon();
        builder.appendQueryParameter("impl", String.valueOf(IMPL));
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
        form.add(new BasicNameValuePair("lng", String.valueOf(location.getLongitude())));
        // Accuracy is truncated to whole metres, for example 12.7 is sent as 12; a null provider
        // is sent as the text "null".
        form.add(new BasicNameValuePair("acc", String.valueOf((int) location.getAccuracy())));
        form.add(new BasicNameValuePair("source", String.valueOf(location.getProvider())));
        // Caching is disabled, so each fix is geocoded by the server.
        rgcRequest = new BasicMApiRequest(builder.build().toString(), "POST", new MApiFormInputStream(form),
                CacheType.DISABLED, false, null);
        service.exec(rgcRequest, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Drops answers to a request that stop() aborted or a later round replaced.
        if (request != rgcRequest) {
            return;
        }
        rgcRequest = null;
        Object result = response.result();
        // Only a DPObject counts as a location; any other result, null included, fails the round
        // with code 104.
        if (result instanceof DPObject) {
            LocationMonitor.reportLocate(200, 0, "");
            if (callback != null) {
                callback.setLocation((DPObject) result);
            }
        } else {
            fail(104, "no rgc result");
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request != rgcRequest) {
            return;
        }
        rgcRequest = null;
        fail(104, "rgc failed");
    }

    /**
     * Reports the code with a zero as the second value, and the callback is told only that the
     * locate failed, not why.
     */
    private void fail(int code, String reason) {
        Log.w("DPGeoService", "locate " + token + " failed: " + reason);
        LocationMonitor.reportLocate(code, 0, reason);
        if (callback != null) {
            callback.onLocateFailed();
        }
    }

    /**
     * Unregisters the update listener at most once; a null listener means there is nothing to
     * remove.
     */
    private void stopUpdates() {
        if (updateListener != null) {
            LocationManager manager = locationManager();
            if (manager != null) {
                manager.removeUpdates(updateListener);
            }
            updateListener = null;
        }
    }

    /**
     * Returns null while no application instance exists, which locate treats as having no
     * providers.
     */
    private static LocationManager locationManager() {
        Context context = DPApplication.instance();
        return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static MApiService mapiService() {
        DPApplication app = DPApplication.instance();
        // Returns null without an application instance, which sendRgc turns into failure code 102.
        return app == null ? null : (MApiService) app.getService("mapi");
    }
}
