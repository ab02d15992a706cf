/*
 * Contract for a locator that starts and stops locating, reports to registered listeners, and
 * reverse-geocodes given coordinates.
 */
package com.dianping.serviceimpl.location.impl284.dpgeo;

public interface DPGeoService {
	boolean addListener(DPGeoListener listener);

	boolean removeListener(DPGeoListener listener);

	void start();

	void stop();

	void doRgc(double lat, double lng, int acc, String coordSource, int mapType, String wifiInfo);
}
