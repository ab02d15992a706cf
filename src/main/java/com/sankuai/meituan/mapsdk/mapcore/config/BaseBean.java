package com.sankuai.meituan.mapsdk.mapcore.config;

/**
 * The envelope of the map services' JSON answers (config, geocoding, POI and route search): the
 * answer itself sits under "result".
 */
public class BaseBean<T> {
    private T result;

    public T getResult() {
        return result;
    }
}
