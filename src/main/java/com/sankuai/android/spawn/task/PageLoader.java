/*
 * Loads paged data through a pager and can re-run the load when a better location arrives.
 * onStartLoading starts a location loader and a 5000 ms timeout, then starts the normal load. Each
 * fix goes to updateLocation, which calls onContentChanged when the position is new or has moved
 * far enough, and then detaches the listener. The first fetchData calls pager.g(). Later calls
 * reuse pager.b() and map it with the current location.
 */
package com.sankuai.android.spawn.task;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.support.v4.content.ConcurrentTask;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.paladin.b;
import com.sankuai.android.spawn.SpawnConfig;
import com.sankuai.android.spawn.utils.LocationUtils2;
import com.sankuai.model.Request;

import java.io.IOException;
import java.util.concurrent.Executor;

public class PageLoader<D> extends AbstractModelLoader<D> {

    public interface LocationMapper<D> {
        public D map(D d, Location location);
    }

    /**
     * Posts the timeout on the looper of the thread that constructs the loader, so that thread
     * needs a Looper.
     */
    private final Handler handler = new Handler();
    LocationLoaderFactory locationLoaderFactory;
    private final LocationMapper<D> mapper;
    private final com.sankuai.model.pager.a<D> pager;
    private Location location;
    private final boolean useLocation;
    Loader<Location> locationLoader;
    /**
     * Set before the first pager.g() call, so every later fetch takes the cached branch, even if
     * that call threw.
     */
    private boolean loaded;
    // Stops waiting for a location fix
    private Runnable locationTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (locationLoader != null) {
                locationLoader.unregisterListener(locationListener);
                locationLoader = null;
            }
        }
    };
    Loader.OnLoadCompleteListener locationListener = new Loader.OnLoadCompleteListener<Location>() {
        @Override
        public void onLoadComplete(Loader<Location> loader, Location newLocation) {
            handleLocation(loader, newLocation);
        }

        public void handleLocation(Loader<Location> loader, Location newLocation) {
            updateLocation(newLocation);
        }
    };

    static {
        b.a("370a8819fc95d6bc5ab27a86961a615b");
    }

    /**
     * initLocation may be null; then the first fix, or even a null fix, triggers a content change.
     */
    public PageLoader(Context context, LocationMapper<D> mapper, Location initLocation, boolean useLocation, com.sankuai.model.pager.a<D> pager, String tag) {
        super(context);
        this.mapper = mapper;
        this.pager = pager;
        this.locationLoaderFactory = SpawnConfig.getLocationLoaderFactory();
        this.location = initLocation;
        this.useLocation = useLocation;
    }

    @Override
    protected void onStopLoading() {
        // Cancels the pending timeout and detaches the listener, so no fix reaches a stopped
        // loader.
        handler.removeCallbacks(locationTimeoutTask);
        if (locationLoader != null) {
            locationLoader.unregisterListener(locationListener);
            locationLoader = null;
        }
        super.onStopLoading();
    }

    private void updateLocation(Location newLocation) {
        // Reload only when the position moved by more than 100 meters
        if (location == null || (newLocation != null && LocationUtils2.distanceTo(newLocation.getLatitude(), newLocation.getLongitude(), location) > 100)) {
            location = newLocation;
            onContentChanged();
        }
        // After any single fix the listener is removed, so each start uses at most one fix.
        handler.removeCallbacks(locationTimeoutTask);
        if (locationLoader != null) {
            locationLoader.unregisterListener(locationListener);
            locationLoader = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (useLocation) {
            if (locationLoader == null) {
                locationLoader = locationLoaderFactory.createLocationLoader(getContext(), LocationLoaderFactory.LoadStrategy.normal);
            }
            // The location loader is reused across starts if one still exists; 100 is the listener
            // id passed to registerListener.
            locationLoader.registerListener(100, locationListener);
            locationLoader.startLoading();
            handler.postDelayed(locationTimeoutTask, 5000);
        }
        // This may deliver cached data or force a load right away, so the first load can run
        // before any fix arrives.
        super.onStartLoading();
    }

    public com.sankuai.model.pager.a<D> getPager() {
        return pager;
    }

    @Override
    protected D fetchData() throws IOException {
        if (loaded) {
            // Returns null when the previous load recorded an error; otherwise it returns
            // pager.b(), run through the mapper with the current location if a mapper is set.
            return getLoadError() == null && pager.b() != null ? (mapper != null ? mapper.map(pager.b(), location) : pager.b()) : null;
        }
        loaded = true;
        D result = pager.g();
        if (mapper != null && location != null) {
            // The value map returns is not used here, and the method returns pager.b() rather than
            // result.
            mapper.map(result, location);
        }
        return pager.b();
    }

    @Override
    protected Executor dispatchExecutor() {
        Request.Origin o = pager.f();
        // LOCAL loads share the serial executor; every other origin runs on the thread pool.
        return o == Request.Origin.LOCAL ? ConcurrentTask.SERIAL_EXECUTOR : ConcurrentTask.THREAD_POOL_EXECUTOR;
    }
}
