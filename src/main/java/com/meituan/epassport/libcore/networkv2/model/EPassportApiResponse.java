package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * The envelope of every /gw answer: a status code (0 for success), its message, and the data,
 * which a failed answer may carry too (what to verify, which accounts to choose from).
 */
@Keep
public class EPassportApiResponse<T> implements Serializable {

    private int statusCode;
    private String statusMessage;
    private T data;

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The message, or the given one when the server sent none.
     */
    public String getStatusMessage(String defaultMsg) {
        return TextUtils.isEmpty(statusMessage) ? defaultMsg : statusMessage;
    }

    public T getData() {
        return data;
    }

}
