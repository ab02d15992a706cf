/*
 * Tracks whether GPS is usable without requesting fixes itself. It listens on the passive provider
 * for GPS fixes and for GPS status events. On each satellite-status event it rates signal quality
 * from satellite SNR values and the last fix, and calls onGpsAvailable or onGpsUnavailable only
 * when the rating changes. The constructor starts a timer that retries registering both listeners
 * until neither hits a permission error. The inner GpsStatusMonitor re-registers the status
 * listener when status events stop while fixes keep arriving, or after a long quiet period, at
 * most once per thirty seconds; stop() tears all of this down.
 */
package com.sankuai.meituan.location.collector.locator.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.location.collector.locator.gps.algo.GpsQualityJudge;
import com.sankuai.meituan.location.collector.locator.gps.algo.LocationSample;
import com.sankuai.meituan.location.collector.utils.LocationLog;
import com.sankuai.meituan.location.collector.utils.RepeatingTimer;

import java.util.Iterator;

public class NewGpsDetector extends GpsDetector {

    private LocationManager locationManager;
    private GpsStatusMonitor gpsStatusMonitor;
    /**
     * Result of the previous evaluation; each new result is compared with it so callbacks fire
     * only on a change.
     */
    private boolean gpsAvailable = false;
    /**
     * Latest GPS-provider fix seen by the passive listener; its speed and time feed the quality
     * judgement.
     */
    private Location lastLocation;
    /**
     * Registration retry timer; it stays null when the constructor got a null context, which
     * stop() relies on.
     */
    private RepeatingTimer timer;

    static {
        Paladin.record("5b812575a789fcc0a2c01ebcc8c7b29f");
    }

    public NewGpsDetector(Context context, Looper actualLooper) {
        LocationLog.log("NewGpsDetector init start");
        if (context == null) {
            return;
        }
        // Listener callbacks and the monitor's handler use this looper, or the main looper when
        // none is given.
        Looper looper = actualLooper != null ? actualLooper : Looper.getMainLooper();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsStatusMonitor = new GpsStatusMonitor(looper);

        scheduleRegistration(looper);
        LocationLog.log("NewGpsDetector init finish");
    }

    /**
     * The timer is created on first use only. Each run tries both registrations separately, so a
     * permission failure in one still lets the other be attempted. The timer stops only when
     * neither threw PermissionLoseException; other errors are logged inside the register methods
     * and count as success.
     */
    private void scheduleRegistration(final Looper looper) {
        if (timer == null) {
            timer = new RepeatingTimer().setTask(new Runnable() {
                @Override
                public void run() {
                    boolean register_ok = true;
                    try {
                        gpsStatusMonitor.registerGpsStatusListener();
                    } catch (PermissionLoseException e) {
                        register_ok = false;
                        LocationLog.log("NewGpsDetector permission error,just wait to retry");
                    }
                    try {
                        registerPassiveListener(looper);
                        LocationLog.log("NewGpsDetector gps status register ok");
                    } catch (PermissionLoseException e) {
                        register_ok = false;
                        LocationLog.log("NewGpsDetector permission error,just wait to retry");
                    }
                    if (register_ok) {
                        timer.stop();
                        LocationLog.log("NewGpsDetector no permission error,success gps register");
                    }
                }
            })
                    .setInterval(10 * 1000)
                    .setDelay(5);
        }
        timer.start();
    }

    @SuppressLint("MissingPermission")
    public void stop() {
        // With a null context nothing was created, so there is nothing to stop.
        if (timer == null) {
            return;
        }
        // The retry timer stops first so a later run cannot register listeners again after they
        // are removed.
        timer.stop();
        unregisterPassiveListener();
        gpsStatusMonitor.stopTimer();
        gpsStatusMonitor.unregisterGpsStatusListener();
    }

    /**
     * The earlier registration is removed first, so repeated retries never add the listener twice.
     * The passive provider with zero time and distance limits delivers fixes requested by other
     * clients without starting GPS itself. A SecurityException becomes PermissionLoseException so
     * the retry timer keeps trying.
     */
    @SuppressLint("MissingPermission")
    private void registerPassiveListener(Looper looper) throws PermissionLoseException {
        unregisterPassiveListener();
        try {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, passiveLocationListener, looper);
        } catch (SecurityException e) {
            LocationLog.log(e);
            throw new PermissionLoseException();
        } catch (Throwable e) {
            LocationLog.log(e);
        }
    }

    @SuppressLint("MissingPermission")
    private void unregisterPassiveListener() {
        try {
            locationManager.removeUpdates(passiveLocationListener);
        } catch (Throwable e) {
            LocationLog.log(e);
        }
    }


    /**
     * Ignores fixes from other providers. A GPS fix is stored before notifyNewSummary is called,
     * and the monitor then checks whether the status listener needs registering again.
     */
    private LocationListener passiveLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }
            if (!LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                return;
            }
            LocationLog.log("NewGpsDetector new passive gps got");
            lastLocation = location;
            notifyNewSummary(location);
            gpsStatusMonitor.onNewLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Averages SNR over all reported satellites and counts those above 25. The sum is an int, so
     * each += drops the fraction: SNRs 30.5, 20.0 and 27.9 give running totals of 30, 50 and 77,
     * an average of 77 / 3 = 25 and a good count of 2.
     */
    @SuppressLint("MissingPermission")
    private void evaluateGpsSignal() {
        try {
            GpsStatus gpsStatus = locationManager.getGpsStatus(null);
            if (gpsStatus == null) {
                return;
            }
            Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
            Iterator<GpsSatellite> iterator = satellites.iterator();
            if (iterator == null) {
                return;
            }

            int totalSatellite = 0;
            int totalSnr = 0;
            int goodSnrSatelliteSum = 0;
            while (iterator.hasNext()) {
                GpsSatellite satellite = iterator.next();
                // A null satellite ends the evaluation early and leaves gpsAvailable unchanged.
                if (null == satellite) {
                    return;
                }
                ++totalSatellite;
                float snr = satellite.getSnr();
                if (snr > 25.0F) {
                    goodSnrSatelliteSum++;
                }
                totalSnr += snr;
            }

            // No satellites gives an average of 0 instead of dividing by zero.
            int avgSnr = (totalSatellite == 0) ? 0 : (totalSnr / totalSatellite);
            LocationLog.log("NewGpsDetector  avgSnr:" + avgSnr + " goodSnrCount:" + goodSnrSatelliteSum);
            LocationSample locationSample;
            if (lastLocation != null) {
                locationSample = new LocationSample(lastLocation.getSpeed(), lastLocation.getTime());
            } else {
                // Before any fix arrives, a speed and time of zero are passed.
                locationSample = new LocationSample(0D, 0L);
            }
            boolean newAvailable = false;
            // Only a judgement of 0 counts as available; every other value means unavailable.
            switch (GpsQualityJudge.evaluate(avgSnr, goodSnrSatelliteSum, locationSample)){
                case 0:
                    newAvailable = true;
                    break;
            }
            if (!gpsAvailable && newAvailable) {
                onGpsAvailable();
            } else if (gpsAvailable && !newAvailable) {
                onGpsUnavailable();
            }
            gpsAvailable = newAvailable;
        } catch (Throwable t) {
            LocationLog.log(t);
        }
    }


    /**
     * Keeps the GPS status listener registered. A timer asks for re-registration when no status
     * event came in the last five minutes, and new GPS fixes ask for it when no event came in the
     * last six seconds.
     */
    private class GpsStatusMonitor {

        private Handler handler;
        private RepeatingTimer timer;
        /**
         * Both times start at 0, so the first checks against them always pass.
         */
        private long lastGpsEventTime = 0;
        private long lastRegisterTime = 0;

        public GpsStatusMonitor(Looper looper) {
            handler = new Handler(looper);
            //时间到了更新一次
            timer = new RepeatingTimer().setInterval(5 * 60 * 1000).setTask(new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - lastGpsEventTime < 5 * 60 * 1000) {
                        return;
                    }
                    LocationLog.log("NewGpsDetector timer invoke tryRegisterGpsStatus");
                    tryRegisterGpsStatus();
                }
            });
            timer.reset();
        }

        public void stopTimer() {
            timer.stop();
        }

        @SuppressLint("MissingPermission")
        public void tryRegisterGpsStatus() {
            // Allows at most one attempt per 30 seconds. The time is recorded before trying, so a
            // failed attempt also starts the wait, and a permission failure is left to later
            // attempts.
            if (System.currentTimeMillis() - lastRegisterTime < 30 * 1000) {
                return;
            }
            lastRegisterTime = System.currentTimeMillis();
            try {
                registerGpsStatusListener();
            } catch (PermissionLoseException e) {
            }
            LocationLog.log("NewGpsDetector tryRegisterGpsStatus ok");
        }

        @SuppressLint("MissingPermission")
        private void registerGpsStatusListener() throws PermissionLoseException {
            // The listener is removed first so it is never added twice.
            unregisterGpsStatusListener();
            try {
                locationManager.addGpsStatusListener(gpsStatusListener);
            } catch (SecurityException e) {
                LocationLog.log(e);
                throw new PermissionLoseException();
            } catch (Throwable e) {
                LocationLog.log(e);
            }
        }

        public void unregisterGpsStatusListener() {
            try {
                locationManager.removeGpsStatusListener(gpsStatusListener);
            } catch (Throwable e) {
                LocationLog.log(e);
            }
        }

        public void onNewLocation(Location location) {
            // A status event within the last six seconds shows the listener is alive. A fix after
            // a longer gap asks for re-registration, still under the 30-second limit: a fix 10
            // seconds after the last event calls tryRegisterGpsStatus, which returns at once if it
            // last ran 20 seconds ago.
            if (System.currentTimeMillis() - lastGpsEventTime < 6 * 1000) {
                return;
            }
            LocationLog.log("NewGpsDetector notifyNewLocation invoke register gps status");
            tryRegisterGpsStatus();
        }

        private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
            public void onGpsStatusChanged(int event) {
                // Any event, of any kind, counts as proof the listener works and calls reset on
                // the five-minute timer; only satellite-status events lead to a new evaluation.
                lastGpsEventTime = System.currentTimeMillis();
                timer.reset();
                switch (event) {
                    case GpsStatus.GPS_EVENT_STARTED:
                        try {
                            LocationLog.log("NewGpsDetector  gps event started");
                        } catch (Throwable e) {
                            LocationLog.log(e);
                        }
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        try {
                            LocationLog.log("NewGpsDetector  gps event stopped");
                            try {
                                LocationLog.log("NewGpsDetector  gps switch:" + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                            } catch (Exception e) {
                                LocationLog.log(e);
                            }
                        } catch (Throwable e) {
                            LocationLog.log(e);
                        }
                        break;
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        try {
                            LocationLog.log("NewGpsDetector  gps event first fix");
                        } catch (Throwable e) {
                            LocationLog.log(e);
                        }
                        break;
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        try {
                            evaluateGps();
                        } catch (Throwable e) {
                            LocationLog.log(e);
                        }
                        break;
                }
            }
        };

        private void evaluateGps() {
            evaluateGpsSignal();
        }
    }

    @Override
    protected String getTag() {
        // The tag ends with a space, like the prefixes in this class's log messages.
        return "NewGpsDetector ";
    }

    /**
     * Checked marker thrown when a registration hits a SecurityException, so callers know to
     * retry.
     */
    private static class PermissionLoseException extends Exception {
    }
}
