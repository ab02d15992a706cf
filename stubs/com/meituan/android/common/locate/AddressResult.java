package com.meituan.android.common.locate;

/**
 * Stand-in for the maker's location SDK (absent here): the answer of a reverse geocoding request,
 * an error code (0 on success) and the city id.
 */
public class AddressResult {
    private final int errorCode;
    private final int cityId;

    public AddressResult(int errorCode, int cityId) {
        this.errorCode = errorCode;
        this.cityId = cityId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCityId() {
        return cityId;
    }
}
