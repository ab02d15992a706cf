/*
 * Keeps a process-wide cache that maps each domain to the IP list resolved by HttpDNS.
 * queryIPFromHttpDNS hands an HttpDNSTask to ProtoLPWorker, which later stores its result through
 * setIPFromHttpDNS. getIPFromHttpDNS returns the first cached IP. When a request times out on a
 * host that starts with a digit, onHttpException treats it as a cached IP, removes it from every
 * list and drops any domain left with none. Every access to the map happens while holding the lock
 * on the map itself.
 */
package com.sankuai.xm.login.util;

import android.text.TextUtils;

import com.sankuai.xm.base.util.MLog;
import com.sankuai.xm.protobase.ProtoLPWorker;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HttpDNS 域名解析结果缓存
 */
public class HttpDNSHelper {

    private static HttpDNSHelper sInstance = null;

    /**
     * Keyed by the domain string exactly as it was passed to queryIPFromHttpDNS, so lookups must
     * use the same string, scheme included.
     */
    private HashMap<String, List<String>> mDomainIPHashMap = new HashMap<String, List<String>>();

    private HttpDNSHelper() {
    }

    public static HttpDNSHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HttpDNSHelper();
        }
        return sInstance;
    }

    public void queryIPFromHttpDNS(String domain) {
        HttpDNSTask task = new HttpDNSTask(domain);
        ProtoLPWorker.getInstance().post(task);
    }

    public void setIPFromHttpDNS(String domain, List<String> ipList) {
        MLog.i("imsdk", "setIPFromHttpDNS domain: %s, ip: %s", domain, ipList);
        synchronized (mDomainIPHashMap) {
            mDomainIPHashMap.put(domain, ipList);
        }
    }

    /**
     * Returns null when the domain is unknown or its list is empty. For example, after a timeout
     * on ip1, ["ip1","ip2"] becomes ["ip2"] and ip2 is returned. A further timeout on ip2 removes
     * the entry, and null is returned.
     */
    public String getIPFromHttpDNS(String domain) {
        String ip = null;
        synchronized (mDomainIPHashMap) {
            List<String> ipList = mDomainIPHashMap.get(domain);
            if (ipList != null && ipList.size() > 0) {
                ip = ipList.get(0);
            }
        }
        MLog.i("imsdk", "getIPFromHttpDNS domain: %s, ip: %s", domain, ip);
        return ip;
    }

    public void onHttpException(Exception e, URL url) {
        MLog.i("imsdk", "onHttpException url: %s, exception: %s", url, e);
        if (e instanceof SocketTimeoutException) {
            // 连接超时异常，尝试刷新httpDNS列表
            if (url != null) {
                String domain = url.getHost();
                if (!TextUtils.isEmpty(domain)) {
                    if (Character.isDigit(domain.charAt(0))) {
                        // 是ip地址
                        synchronized (mDomainIPHashMap) {
                            processIP(domain);
                        }
                    } else {
                        // 是域名
                        processDomain(domain);
                    }
                }
            }
        }
    }

    /**
     * Must run while the map lock is held. It edits the stored lists in place through their
     * iterators and compares addresses ignoring case.
     */
    private void processIP(String ipAddr) {
        Set<Map.Entry<String, List<String>>> set = mDomainIPHashMap.entrySet();
        Iterator<Map.Entry<String, List<String>>> entryIterator = set.iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, List<String>> entry = entryIterator.next();
            List<String> list = entry.getValue();
            Iterator<String> ipIterator = list.iterator();
            while (ipIterator.hasNext()) {
                if (ipAddr.equalsIgnoreCase(ipIterator.next())) {
                    ipIterator.remove();
                }
            }
            if (list.size() == 0) {
                entryIterator.remove();
            }
        }
    }

    private void processDomain(String domain) {
        // 这里暂时只处理IP的情况
    }
}
