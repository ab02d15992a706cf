/*
 * Keeps a location marker and accuracy circle in step with a LocationStyle and with the compass
 * heading. applyOptions switches the display mode, undoing the previous mode's rotation, then
 * restyles existing overlays or stores fresh marker and circle options. setEnabled and
 * setLocationSource decide when the MapReadyRegistry is registered or unregistered, and disabling
 * removes the overlays. Compass events are throttled, corrected for screen rotation and applied to
 * the marker or the camera by mode; release resets all of it.
 */
package com.meituan.qcs.android.map.model;

import android.animation.ValueAnimator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.WindowManager;

import com.meituan.qcs.android.map.MapLog;
import com.meituan.qcs.android.map.factory.CameraUpdateFactory;
import com.meituan.qcs.android.map.interfaces.Circle2;
import com.meituan.qcs.android.map.interfaces.MapReadyRegistry;
import com.meituan.qcs.android.map.interfaces.Marker2;
import com.meituan.qcs.android.map.interfaces.QcsMap;

/**
 * 定位圆点和方向箭头绘制器
 */
public class CompassTracker implements SensorEventListener {
    private QcsMap map;
    private Context context;
    private Marker2 marker;
    private Circle2 circle;
    private MarkerOptions2 markerOptions;
    private CircleOptions2 circleOptions;
    private MapReadyRegistry.Listener listener;
    /**
     * Display mode, starting at 0; setMode cleans up after 0, 1, 3, 4, 5 and 6, and other values
     * need no cleanup.
     */
    private int mode;
    private volatile boolean enabled;
    private Location location;
    private MapReadyRegistry locationSource;
    private float bearing;
    private float bearingOffset;
    private ValueAnimator animator;
    private LatLng lastLatLng;
    private long duration;
    private SensorManager sensorManager;
    /**
     * Wall-clock time of the last applied heading; starting at 0 lets the first event through the
     * throttle.
     */
    private long lastUpdateTime;

    static {
        com.meituan.android.paladin.b.a("62e1974be26f39f95ce9a3c1a5a8850d");
    }

    public CompassTracker(@NonNull QcsMap map) {
        this.map = map;
    }

    /**
     * A null style is ignored. The mode is switched before restyling so the old mode's marker or
     * camera rotation is reset first.
     */
    public void applyOptions(LocationStyle options) {
        if (options == null) {
            return;
        }
        setMode(options.getMode());
        updateOverlays(options);
    }

    /**
     * While enabled, the old source is unregistered and the new one registered at once; while
     * disabled the source is only stored, and a later setEnabled(true) registers it.
     */
    public void setLocationSource(MapReadyRegistry locationSource) {
        if (this.locationSource != null && this.enabled) {
            this.locationSource.unregister();
        }
        this.locationSource = locationSource;
        if (this.enabled) {
            onEnabledChanged(this.enabled);
        }
    }

    /**
     * Passing the current state returns early without storing the context, so getDisplayRotation
     * keeps the context from the last real change.
     */
    public void setEnabled(boolean enabled, Context context) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        this.context = context;
        onEnabledChanged(this.enabled);
    }

    public Location getLocation() {
        return location;
    }

    public void setListener(MapReadyRegistry.Listener listener) {
        this.listener = listener;
    }

    public Marker2 getMarker() {
        return marker;
    }

    public Circle2 getCircle() {
        return circle;
    }

    /**
     * Clears both overlays, unregisters the source and sensor, and resets heading state; the map
     * reference is kept, so applyOptions and setEnabled can set the tracker up again.
     */
    public void release() {
        this.markerOptions = null;
        if (this.marker != null) {
            this.marker.clear();
            this.marker = null;
        }
        this.circleOptions = null;
        if (this.circle != null) {
            this.circle.clear();
            this.circle = null;
        }
        this.animator = null;
        if (this.locationSource != null) {
            this.locationSource.unregister();
            this.locationSource = null;
        }
        this.enabled = false;
        this.lastLatLng = null;
        this.bearingOffset = 0.0f;
        this.bearing = 0.0f;
        this.location = null;
        this.listener = null;
        this.unregisterSensor();
        this.context = null;
    }

    /**
     * Synchronized against other setMode calls; setting the current mode does nothing at all, not
     * even unregistering the sensor.
     */
    private synchronized void setMode(int mode) {
        if (this.mode == mode) {
            return;
        }
        unregisterSensor();
        // undo the rotation left by the previous mode
        switch (this.mode) {
            case 0:
                if (this.marker != null) {
                    this.marker.setBearing(0);
                }
                break;
            case 1:
                if (this.marker != null) {
                    this.marker.setBearing(0);
                }
                break;
            // Camera resets need the last position, so with lastLatLng null the camera is left
            // alone; mode 3 jumps at once, while mode 6 below animates.
            case 3:
                if (this.map != null && lastLatLng != null) {
                    this.map.moveCamera(CameraUpdateFactory.createFromCamera(
                            new CameraPosition2(lastLatLng, this.map.getZoom(), 0.0f, 0.0f)));
                }
                break;
            case 4:
                if (this.marker != null) {
                    this.marker.setBearing(0);
                }
                break;
            case 5:
                if (this.marker != null) {
                    this.marker.setBearing(0);
                }
                break;
            case 6:
                if (this.map != null && lastLatLng != null) {
                    this.map.animateCamera(CameraUpdateFactory.createFromCamera(
                            new CameraPosition2(lastLatLng, this.map.getZoom(), 0.0f, 0.0f)));
                }
                break;
            default:
                break;
        }
        this.mode = mode;
    }

    /**
     * Existing overlays are restyled in place; when one is absent, its options are rebuilt and
     * stored instead.
     */
    private void updateOverlays(LocationStyle style) {
        if (marker != null) {
            marker.setAnchor(style.getAnchorU(), style.getAnchorV());
            marker.setIcon(style.getIcon());
            marker.setRotation(style.getRotation());
        } else {
            markerOptions = new MarkerOptions2()
                    .setVisible(true)
                    .setZIndex(style.getRotation())
                    .setAnchor(style.getAnchorU(), style.getAnchorV())
                    .setIcon(style.getIcon());
        }
        if (circle != null) {
            circle.setFillColor(style.getFillColor());
            circle.setStrokeColor(style.getStrokeColor());
            circle.setStrokeWidth(style.getStrokeWidth());
            circle.setZIndex((int) (style.getRotation() - 1.0f));
            circle.setVisible(style.isEnabled());
        } else {
            circleOptions = new CircleOptions2()
                    .setVisible(style.isEnabled())
                    .setZIndex((int) (style.getRotation() - 1.0f))
                    .setFillColor(style.getFillColor())
                    .setStrokeColor(style.getStrokeColor())
                    .setStrokeWidth(style.getStrokeWidth());
            // Read only when circle options are rebuilt, so restyling an existing circle keeps the
            // earlier interval.
            duration = style.getFastestInterval();
        }
    }

    /**
     * Enabling only registers the source. Disabling clears and nulls both overlays, so the next
     * updateOverlays rebuilds options, and drops the last position and heading so a later enable
     * starts fresh.
     */
    private void onEnabledChanged(boolean enabled){
        if (enabled) {
            if (locationSource != null) {
                locationSource.register(new MapReadyRegistry.Listener() {
                });
            }
        } else {
            if (marker != null) {
                marker.clear();
                marker = null;
            }
            if (circle != null) {
                circle.clear();
                circle = null;
            }
            if (locationSource != null) {
                locationSource.unregister();
            }
            unregisterSensor();
            lastLatLng = null;
            bearingOffset = 0.0f;
            bearing = 0.0f;
        }
    }

    /**
     * Nulling the manager makes repeated calls harmless, which release, setMode and
     * onEnabledChanged rely on.
     */
    private void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // handle at most one update per 100 ms
            long interval = System.currentTimeMillis() - lastUpdateTime;
            // lastUpdateTime moves only when a heading is applied, so small ignored changes do not
            // extend the wait.
            if (interval < 100) {
                return;
            }

            // Example: a reading of 350 with the screen at ROTATION_90 gives 440, then 80 after
            // the modulo; a reading of 200 at rotation 0 gives -160. Results land in [-180, 180].
            float newBearing = event.values[0];
            newBearing += getDisplayRotation(this.context);
            newBearing %= 360;
            if (newBearing > 180) {
                newBearing -= 360;
            } else if (newBearing < -180) {
                newBearing += 360;
            }
            MapLog.logDebug("onSensorChanged: " + this.bearing);
            // Changes under 3 degrees are dropped: with bearing 10, a reading of 12 is ignored and
            // 14 is applied.
            if (Math.abs(this.bearing - newBearing) >= 3) {
                this.bearing = (Float.isNaN(newBearing) ? 0.0f : newBearing);

                // Modes 4 and 5 turn the marker, mode 6 turns the camera over 100 ms by the
                // negated heading, and other modes only record the bearing.
                if ((mode == 4 || mode == 5)) {
                    if (marker != null) {
                        marker.setBearing(bearing);
                    }
                } else if (mode == 6) {
                    if (this.map != null && lastLatLng != null) {
                        map.animateCamera(
                                CameraUpdateFactory.createFromCamera(new CameraPosition2(lastLatLng, map.getZoom(), 0.0f, -bearing)),
                                100L, null);
                    }
                }
                lastUpdateTime = System.currentTimeMillis();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取屏幕旋转角度
     */
    private static int getDisplayRotation(Context context) {
        try {
            if (context != null) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    switch (windowManager.getDefaultDisplay().getRotation()) {
                        case Surface.ROTATION_90:
                            return 90;
                        case Surface.ROTATION_270:
                            return -90;
                        case Surface.ROTATION_180:
                            return 180;
                        default:
                            return 0;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
