/*
 * Checked exception holding only a message, with the single-String constructor that
 * DownloadException.toException needs.
 */
package com.meituan.android.downloadmanager.model;

import com.meituan.android.paladin.b;

public class HttpResponseException extends Exception {

    static {
        b.a("503e5aaaae38d7ed727404825ec1b99c");
    }

    public HttpResponseException(String message) {
        super(message);
    }
}
