/*
 * Carries the outcome of a failed API request as a status code, a server message and an error
 * object. It is built either from explicit values or from a network-layer exception's response.
 */
package com.dianping.dataservice.mapi.impl;

import com.dianping.dataservice.dpnetwork.DPNetworkResponse;
import com.dianping.dataservice.dpnetwork.impl.DPNetworkRequestException;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;

public class MapiRequestException extends Exception {

    private SimpleMsg message;

    private Object error;

    private int statusCode;

    public MapiRequestException(int statusCode, SimpleMsg message, Object error) {
        super();
        this.statusCode = statusCode;
        this.message = message;
        this.error = error;
    }

    /**
     * A null exception is rejected with IllegalArgumentException. A null response leaves
     * statusCode at 0 and both message and error null.
     */
    public MapiRequestException(DPNetworkRequestException exception) {
        super();

        if (exception == null)
            throw new IllegalArgumentException();

        DPNetworkResponse response = exception.response();
        if (response != null) {
            this.statusCode = response.statusCode();
            this.error = response.error();
            // Only API responses carry a SimpleMsg, so any other response type leaves message
            // null.
            if (response instanceof MApiResponse)
                this.message = ((MApiResponse) response).message();
        }
    }

    public int statusCode() {
        return statusCode;
    }

    public SimpleMsg message() {
        return message;
    }

    public Object error() {
        return error;
    }

}
