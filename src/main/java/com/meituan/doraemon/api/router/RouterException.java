/*
 * Unchecked exception thrown for invalid routing input, such as an empty path.
 */
package com.meituan.doraemon.api.router;

public class RouterException extends RuntimeException {
    public RouterException(String msg) {
        super(msg);
    }
}
