package com.sina.weibo.sdk.exception;

/** Stand-in for the Weibo SDK (vendor SDK, absent here): a failed call. */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
