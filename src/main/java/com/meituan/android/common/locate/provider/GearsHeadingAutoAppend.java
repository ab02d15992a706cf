/*
 * Keeps a location's bearing usable after GPS is lost by borrowing the heading from an inertial
 * Megrez session. onReceiveGpsLocation remembers the latest GPS fix that has a bearing and ends
 * any running session. onGpsLost starts a session seeded with that fix and its heading, and a
 * timer ends the session after 15 minutes. While the session runs, the listener stores each
 * inertial result, and appendMegrezInfo writes that heading into the caller's location as a
 * bearing. Nothing happens unless the gears_has_additional_info config flag is true.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.location.Location;

import com.meituan.android.common.locate.megrez.MegrezInit;
import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.SensorAPI;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.request.RequestListener;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.TimerJob;
import com.meituan.android.paladin.b;

public class GearsHeadingAutoAppend {
    private static final long WORKING_DURAION_TIME = 15 * 60 * 1000;//增益持续的时间
    /**
     * Read from config at construction and again in start; every public entry point returns early
     * when it is false.
     */
    private boolean isModuleEnbale = false;
    private Context context;
    /**
     * True only between a successful requestUpdate and the next stopMegrezAppending; it is guarded
     * by the synchronized start and stop methods.
     */
    private boolean hasStartMegrez;
    private Location gpsLocation;
    private RequestListener listener;

    /**
     * Fires after 15 minutes (900,000 ms) on the FakeMainThread looper. stopMegrezAppending stops
     * the job only while a session is running, so the explicit stop ends the job in every case.
     */
    TimerJob mTimeout2StopJob = new TimerJob(FakeMainThread.getInstance().getLooper())
            .setInterval(WORKING_DURAION_TIME)
            .setRunnable(new Runnable() {
                @Override
                public void run() {
                    //到点直接销毁监听
                    stopMegrezAppending();
                    mTimeout2StopJob.stop();
                }
            });
    InertialLocation currentInertLocation = null;

    static {
        b.a("bbed81bc70a8b158c7d866e56e028233");
    }

    public GearsHeadingAutoAppend(Context context) {
        this.context = context;
        MegrezInit.ensureInit(context);
        isModuleEnbale = ConfigCenter.getConfigSharePreference(context).getBoolean("gears_has_additional_info", false);
        initListener();
    }

    private void initListener() {
        try {
            // The listener is created only when Megrez is ready at construction time.
            if (MegrezInit.isReady()) {
                listener = new RequestListener() {

                    @Override
                    public void onPdrStart() {

                    }

                    @Override
                    public void onDataReceive(InertialLocation inertialLocation) {
                        // Holds the latest inertial result. It is cleared on stop.
                        currentInertLocation = inertialLocation;
                    }

                    @Override
                    public void onInnerErrorHappend(int errorCode) {
                        // Any library error ends the session and clears the stored result, so no
                        // stale heading is appended.
                        stopMegrezAppending();
                    }

                    @Override
                    public void onPdrStop() {
                    }
                };
            }
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }

    public void onReceiveGpsLocation(Location location) {
        if (!isModuleEnbale) return;
        if (location != null && location.hasBearing()) {
            gpsLocation = location;
            // A fresh GPS bearing replaces the inertial one, so the session is no longer needed.
            if (hasStartMegrez) {
                stopMegrezAppending();
            }
        }
    }

    public void onGpsLost() {
        if (!isModuleEnbale) return;
        startMegrezAppending();
    }

    public void start() {
        isModuleEnbale = ConfigCenter.getConfigSharePreference(context).getBoolean("gears_has_additional_info", false);
        if (!isModuleEnbale) return;
    }

    public void stop() {
        if (!isModuleEnbale) return;
    }

    private synchronized void stopMegrezAppending() {
        if (!hasStartMegrez) return;
        mTimeout2StopJob.stop();
        hasStartMegrez = false;
        SensorAPI.getInstance().removeUpdate(listener);
        currentInertLocation = null;
    }

    private synchronized void startMegrezAppending() {
        if (hasStartMegrez) return;
        //必须要有航向角的gps信号
        if (gpsLocation == null || !gpsLocation.hasBearing()) return;
        // The timeout starts before the request is made. The session is seeded from the last GPS
        // fix; for example, a bearing of 300 becomes a heading of -60.
        mTimeout2StopJob.start();
        try {
            MegrezInit.ensureInit(context);
            double megrezHeading = convertBearing2MegrezHeading(gpsLocation.getBearing());
            // 参数： 设置autoMode， 请求间隔，上一次定位的起点作为初始点， 能量：（固定为）1.0，航向角精度（固定为） 0
            RequestConfig config = new RequestConfig();
            config.setAutoMode(false);
            // Results arrive about once per second.
            config.setCallbackInterval(1 * 1000L);
            config.setStartLocation(new RequestConfig.StartLocation(gpsLocation, megrezHeading, 1.0, 0));
            SensorAPI.getInstance().requestUpdate(config, listener);
            hasStartMegrez = true;
        } catch (Throwable e) {
            LogUtils.log(e);
        }

    }

    public void appendMegrezInfo(Location location) {
        if (!isModuleEnbale) return;
        if (!hasStartMegrez) return;
        if (currentInertLocation == null) return;
        // The location must be non-null. A heading of -60 is written as a bearing of 300.
        location.setBearing((float) convertMegrezHeading2Bearing(currentInertLocation.getHeading()));
    }

    private static double convertBearing2MegrezHeading(double bearing) {
        return bearing < 180 ? bearing : -(360 - bearing);
    }

    private static double convertMegrezHeading2Bearing(double megrezHeading) {
        return megrezHeading < 0 ? megrezHeading + 360 : megrezHeading;
    }
}
