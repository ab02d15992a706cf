/*
 * Lists the four HTTP methods a request can use.
 */
package com.meituan.doraemon.net.request;

/**
 * 请求方法
 */
public enum RequestMethod {
    GET,
    POST,
    PUT,
    DELETE
}
