package com.dianping.dataservice.mapi.impl;

import com.dianping.model.SimpleMsg;

/**
 * Makes the message of a failed mapi answer made on the device, from the status code and the
 * error (a SimpleMsg is kept as it is).
 */
public class MApiErrorResponse {

    public static SimpleMsg create(int statusCode, Object error) {
        if (error instanceof SimpleMsg) {
            return (SimpleMsg) error;
        }
        String content = error instanceof Throwable ? String.valueOf(((Throwable) error).getMessage()) : String.valueOf(error);
        SimpleMsg msg = new SimpleMsg("错误", content, 0, 0);
        msg.statusCode = statusCode;
        return msg;
    }
}
