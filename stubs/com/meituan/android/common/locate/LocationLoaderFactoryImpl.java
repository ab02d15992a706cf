package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.text.TextUtils;

/**
 * Stand-in for the maker's location SDK (absent here). Its loaders locate the way the app's
 * location service does: the newest fix the device's providers know (useCache, instant and normal
 * take it at once), else one update within "locationTimeout" (60 s by default); an instant loader
 * then keeps delivering each new fix until stopped. No provider, no permission or a timeout
 * delivers null. Each fix carries its position in the extras "gpslat"/"gpslng".
 */
public class LocationLoaderFactoryImpl implements LocationLoaderFactory {
    private static final long DEFAULT_TIMEOUT = 60000L;

    private final MasterLocator locator;

    public LocationLoaderFactoryImpl(MasterLocator locator) {
        this.locator = locator;
    }

    @Override
    public Loader<Location> createLocationLoader(Context context, LoadStrategy strategy) {
        return createLocationLoader(context, strategy, null);
    }

    @Override
    public Loader<Location> createLocationLoader(Context context, LoadStrategy strategy, LoadConfig config) {
        long timeout = DEFAULT_TIMEOUT;
        String value = config == null ? null : config.get("locationTimeout");
        if (!TextUtils.isEmpty(value)) {
            try {
                timeout = Long.parseLong(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return new DeviceLocationLoader(context != null ? context : locator.context, strategy, timeout);
    }

    private static final class DeviceLocationLoader extends Loader<Location> implements LocationListener {
        private final LoadStrategy strategy;
        private final long timeout;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean listening;

        private final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                stopUpdates();
                deliverResult(null);
            }
        };

        DeviceLocationLoader(Context context, LoadStrategy strategy, long timeout) {
            super(context);
            this.strategy = strategy;
            this.timeout = timeout;
        }

        private LocationManager manager() {
            return (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        protected void onStartLoading() {
            LocationManager manager = manager();
            if (manager == null || manager.getProviders(true).isEmpty()) {
                deliverResult(null);
                return;
            }
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                try {
                    Location known = manager.getLastKnownLocation(provider);
                    if (known != null && (best == null || known.getTime() > best.getTime())) {
                        best = known;
                    }
                } catch (SecurityException ignored) {
                }
            }
            boolean fromCache = strategy == LoadStrategy.useCache || strategy == LoadStrategy.normal
                    || strategy == LoadStrategy.instant;
            if (best != null && fromCache) {
                deliverResult(withExtras(best));
                if (strategy != LoadStrategy.instant) {
                    return;
                }
            }
            try {
                for (String provider : manager.getProviders(true)) {
                    manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                }
                listening = true;
                if (strategy != LoadStrategy.instant) {
                    handler.postDelayed(timeoutTask, timeout);
                }
            } catch (SecurityException e) {
                stopUpdates();
                deliverResult(null);
            }
        }

        @Override
        protected void onStopLoading() {
            stopUpdates();
        }

        @Override
        protected void onReset() {
            stopUpdates();
        }

        private void stopUpdates() {
            handler.removeCallbacks(timeoutTask);
            if (listening) {
                listening = false;
                LocationManager manager = manager();
                if (manager != null) {
                    manager.removeUpdates(this);
                }
            }
        }

        private static Location withExtras(Location location) {
            Bundle extras = location.getExtras() == null ? new Bundle() : location.getExtras();
            if (!extras.containsKey("gpslat")) {
                extras.putDouble("gpslat", location.getLatitude());
                extras.putDouble("gpslng", location.getLongitude());
            }
            location.setExtras(extras);
            return location;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (strategy != LoadStrategy.instant) {
                stopUpdates();
            }
            deliverResult(withExtras(location));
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
    }
}
