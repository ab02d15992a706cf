/*
 * Checked exception for JSON parsing failures, with the four usual Exception constructors passing
 * the message and cause through unchanged.
 */
package com.meituan.android.turbo.exceptions;

import com.meituan.android.paladin.b;

public class JsonParseException extends Exception {
    static {
        b.a("");
    }

    public JsonParseException() {
    }

    public JsonParseException(String message) {
        super(message);
    }

    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
