/*
 * Callback interface that hands a listener a string-to-string map of geo parameters.
 */
package com.dianping.serviceimpl.location.impl284.geo;

import java.util.Map;

public interface GeoListener {
    void onRequestGeoParamsFinish(Map<String, String> params);
}
