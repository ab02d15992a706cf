/*
 * Static helpers that pass connection creation to HttpDNSCenter, hold the host allow list that
 * HttpDNSLuban publishes, and lazily create an SSLSessionCache from NVLinker's context.
 */
package com.dianping.nvnetwork.httpdns;

import android.net.SSLSessionCache;

import com.meituan.android.paladin.b;

import dianping.com.nvlinker.NVLinker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class HttpDnsUtil {

    /**
     * CopyOnWriteArrayList lets readers iterate while setConfig replaces the contents; clear and
     * addAll are separate steps, so a reader may briefly see an empty list.
     */
    private static List<String> whiteHostList = new CopyOnWriteArrayList<>();

    private static volatile SSLSessionCache cache;

    static {
        b.a("6d22e8b0113bbc50bfa6871e8357dff5");
    }

    public static HttpURLConnection getURLConnection(String url, HostnameVerifier verifier) throws IOException {
        return (HttpURLConnection) HttpDNSCenter.instance().getURLConnection(url, verifier);
    }

    public static void setHttpDnsWhiteHostList(List<String> list) {
        // Null leaves the current list unchanged, while an empty list clears it.
        if (list == null) {
            return;
        }
        whiteHostList.clear();
        whiteHostList.addAll(list);
    }

    public static List<String> getHttpDnsWhiteHostList() {
        // Returns the live shared list, so later updates show through it.
        return whiteHostList;
    }

    public static HttpURLConnection getURLConnection(String url, HostnameVerifier verifier, SSLSocketFactory socketFactory) throws IOException {
        return (HttpURLConnection) HttpDNSCenter.instance().getURLConnection(url, verifier, socketFactory);
    }

    static SSLSessionCache getSessionCache(){
        // Stays null until NVLinker has a context, and after that the stored cache is returned.
        if(NVLinker.getContext() != null && cache == null){
            cache = new SSLSessionCache(NVLinker.getContext());
        }
        return cache;
    }

}
