/*
 * Exposes the current city id as a long and the latitude and longitude as doubles.
 */
package com.dianping.portal.feature;

public interface EnvironmentParamsInterface {

    public long cityid();

    public double latitude();

    public double longitude();

}
