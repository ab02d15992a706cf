/*
 * Holds the settings of one outgoing call: target URL, method name, header map, timeout, body
 * stream and default cache type, all fixed by the constructor. Only the headers can change
 * afterwards, through the two addHeaders overloads, which create the map on first use when the
 * constructor was given null. Of the stored values, only url and defaultCacheType are read back
 * here.
 */
package com.dianping.babel;

import com.dianping.babel.cache.CacheType;
import com.meituan.android.paladin.b;

import java.io.InputStream;
import java.util.HashMap;

public class Request implements com.dianping.dataservice.Request {
    static {
        b.a("176bf7b2aa4c67d1ab089289ec4e067d");
    }
    private String url;

    private String method;
    private HashMap<String, String> headers;
    private long timeout;
    private InputStream input;
    private CacheType defaultCacheType;

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String HEAD = "HEAD";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    public Request(String url, String method, HashMap<String, String> headers, long timeout, InputStream input,CacheType defaultCacheType) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.timeout = timeout;
        this.input = input;
        this.defaultCacheType = defaultCacheType;
    }

     public CacheType defaultCacheType(){
        return this.defaultCacheType;
    }

    public String url() {
        return url;
    }

    /**
     * Existing keys take the new values; a null argument throws NullPointerException from putAll,
     * after the empty map has already been created.
     */
    public void addHeaders(HashMap<String,String> headers){
        if(this.headers==null){
            this.headers = new HashMap<>();
        }
        this.headers.putAll(headers);
    }

    public void addHeaders(String key,String value){
        if(this.headers==null){
            this.headers = new HashMap<>();
        }
        this.headers.put(key,value);
    }
}
