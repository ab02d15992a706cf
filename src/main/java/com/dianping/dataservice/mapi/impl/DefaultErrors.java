package com.dianping.dataservice.mapi.impl;

import com.dianping.model.SimpleMsg;

/**
 * The messages of failures found on the device.
 */
public class DefaultErrors {
    /** An answer whose HTTP status is not a success. */
    public static final SimpleMsg HTTP_ERROR = BasicMApiResponse.ERROR_STATUS;
}
