/*
 * Holds the URL, headers and method of one network request; a new instance starts with an empty
 * header map and method GET.
 */
package com.dianping.picasso.network;

import java.util.HashMap;

/**
 * 用于封装网络请求
 *
 */
public class JSRequest {

    //请求的url
    public String url;

    //请求的头信息
    public HashMap<String, String> headers;

    //请求的方法
    public String method;

    public JSRequest() {
        this.headers = new HashMap<String, String>();
        this.method = "GET";
    }

}
