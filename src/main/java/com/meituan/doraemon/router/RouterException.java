/*
 * Unchecked exception that MCPageRouter.build throws for an empty path or a null or empty URI.
 */
package com.meituan.doraemon.router;

import com.meituan.android.paladin.b;

public class RouterException extends RuntimeException{
    static {
        b.a("d835e6dc2e7d494a0c7e8069dbc5f076");
    }

    public RouterException(String detailMessage) {
        super(detailMessage);
    }
}
