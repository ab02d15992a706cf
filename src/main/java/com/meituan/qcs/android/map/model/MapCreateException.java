package com.meituan.qcs.android.map.model;

/**
 * A map view could not get its engine: an unknown map type, or an engine that failed to load.
 */
public class MapCreateException extends RuntimeException {
    public MapCreateException(String message) {
        super(message);
    }

    public MapCreateException(Throwable cause) {
        super(cause);
    }
}
