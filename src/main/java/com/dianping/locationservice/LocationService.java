package com.dianping.locationservice;

import com.dianping.archive.DPObject;
import com.dianping.model.GPSCoordinate;

/**
 * 定位服务: the device's latest location (a DPObject with Lat, Lng and its City) and its state.
 */
public interface LocationService {

    /** 0 idle, 1 locating, 2 coordinate received, 3 located, -1 failed. */
    int status();

    boolean hasLocation();

    /** The latest location, or null before the first one. */
    DPObject location();

    /** The city of the latest location, or null. */
    DPObject city();

    /** The coordinate the device reported, before it was turned into a location. */
    GPSCoordinate realCoordinate();

    /** Locates again, reusing a location of the last 30 seconds. */
    boolean refresh();

    boolean start();

    void stop();

    void addListener(LocationListener listener);

    void removeListener(LocationListener listener);
}
