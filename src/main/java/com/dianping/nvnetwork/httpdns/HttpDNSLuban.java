/*
 * Keeps a host-to-DNSModel table filled from a config object that NVLinker's Luban store returns
 * under the key sharkdns, and refreshes it when NVLinker reports a change for that key. The
 * singleton's constructor registers the change listener and applies the current config once.
 * setConfig parses the JSON, updates the SNI and support flags, publishes a lower-cased host allow
 * list to HttpDnsUtil, then swaps the table. getDNSModel reads under the read lock while inflate
 * replaces the whole table under the write lock, so a reader sees either the old table or the new
 * one.
 */
package com.dianping.nvnetwork.httpdns;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.android.paladin.b;

import dianping.com.nvlinker.NVLinker;
import dianping.com.nvlinker.stub.ILubanChangeListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class HttpDNSLuban {
    private static final String LUBAN_HTTPDNS_KEY = "sharkdns";
    /**
     * volatile so the double-checked locking in instance() never hands out a partly built object.
     */
    private static volatile HttpDNSLuban httpDNSLuban;
    private HashMap<String, DNSModel> dnsModelHashMap = new HashMap<>();
    private ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
    private ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
    /**
     * volatile so a value written by setConfig is seen by threads that call isSupportedHttpDNS
     * without taking the lock.
     */
    private volatile boolean isSupportedHttpDNS = false;
    //是否支持sni
    static boolean supportSNI = true;

    static {
        b.a("330344f51bedf5b6a0a70294f5b96236");
    }

    public boolean isSupportedHttpDNS() {
        return isSupportedHttpDNS;
    }

    public static HttpDNSLuban instance() {
        if (httpDNSLuban == null) {
            synchronized (HttpDNSLuban.class) {
                if (httpDNSLuban == null) {
                    httpDNSLuban = new HttpDNSLuban();
                }
            }
        }
        return httpDNSLuban;
    }

    private HttpDNSLuban() {
        registerHttpDNS();
    }


    private void setConfig(JsonObject config) {
        HashMap<String, DNSModel> hashMap = new HashMap<>();
        List<String> httpDnsWhiteHostList = new LinkedList<>();
        Log.d("nvdns","luban config "+config);
        if (config != null) {
            boolean o2 = false;
            // "o2" wins over "o"; if neither key exists the flag stays false, which disables
            // httpdns and empties both the table and the allow list.
            if (config.has("o2")) {
                o2 = config.get("o2").getAsBoolean();
            } else if (config.has("o")) {
                o2 = config.get("o").getAsBoolean();
            }
            if (config.has("sni")) {
                supportSNI = config.get("sni").getAsBoolean();
            }

            if (o2) {
                JsonArray list = config.get("l").getAsJsonArray();

                // Returning here skips the allow list, the table and the support flag, so the
                // values from the previous config stay in force.
                if (list == null || list.size() == 0) {
                    return;
                }
                isSupportedHttpDNS = true;
                for (int i = 0; i < list.size(); i++) {
                    JsonObject hostObj = list.get(i).getAsJsonObject();
                    String host = hostObj.get("h").getAsString();
                    JsonArray ipArray = hostObj.getAsJsonArray("l");

                    //设置httpdns网络库切换链接地址 白名单
                    if (!TextUtils.isEmpty(host)) {
                        // Keys are stored lower-cased and getDNSModel does an exact HashMap
                        // lookup, so a lookup for "A.com" misses an entry stored as "a.com".
                        host = host.toLowerCase();
                        // A host joins the allow list even when it has no IPs and so gets no table
                        // entry.
                        httpDnsWhiteHostList.add(host);
                    }
                    if (ipArray != null && ipArray.size() > 0) {
                        List<String> ips = new LinkedList<>();
                        for (int j = 0; j < ipArray.size(); j++) {
                            ips.add(ipArray.get(j).getAsString());
                        }
                        if (!ips.isEmpty() && !TextUtils.isEmpty(host)) {
                            DNSModel dnsModel = new DNSModel();
                            dnsModel.setHost(host);
                            dnsModel.setIp(ips);
                            if (dnsModel.isValid()) {
                                hashMap.put(host, dnsModel);
                            }
                        }
                    }
                }
            } else {
                isSupportedHttpDNS = false;
            }

        } else {
            isSupportedHttpDNS = false;
        }
        // In the disabled and null cases both the list and the map are empty, so this clears the
        // allow list and the table.
        HttpDnsUtil.setHttpDnsWhiteHostList(httpDnsWhiteHostList);
        inflate(hashMap);
    }

    public DNSModel getDNSModel(String host) {
        try {
            readLock.lock();
            return dnsModelHashMap.get(host);
        } finally {
            readLock.unlock();
        }
    }

    private void inflate(Map<String, DNSModel> models) {
        try {
            writeLock.lock();
            // Clear and putAll run under one write lock, so readers never see a half-filled table.
            dnsModelHashMap.clear();
            dnsModelHashMap.putAll(models);
        } finally {
            writeLock.unlock();
        }
    }


    private ILubanChangeListener listener = new ILubanChangeListener() {
        @Override
        public void onChange(String key, JsonObject value) {
            // A null value is ignored, which keeps the last applied config.
            if (value != null)
                setConfig(value);
        }
    };

    private void registerHttpDNS() {
        // Without a Luban store no listener is registered, so httpdns stays off for this
        // instance's lifetime.
        if (NVLinker.getLuban() == null) {
            isSupportedHttpDNS = false;
        } else {
            NVLinker.registerLubanCallback(LUBAN_HTTPDNS_KEY, listener);
            JsonObject jsonObject = NVLinker.getLuban().get(LUBAN_HTTPDNS_KEY);
            if (jsonObject != null)
                setConfig(jsonObject);
        }
    }
}
