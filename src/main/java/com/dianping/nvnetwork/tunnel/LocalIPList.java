/*
 * Turns a built-in JSON table of fallback server addresses into per-city lists of socket addresses
 * for the running app. The table maps an app id to an object of city name to address strings.
 * parseLocal picks the current app's object, or the "default" one, and builds the lists once. Both
 * getters trigger that parse lazily before reading the shared result map.
 */
package com.dianping.nvnetwork.tunnel;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.paladin.b;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalIPList {
    public static final String BEI_JING = "北京";
    public static final String SHANG_HAI = "上海";
    public static final String GUANG_ZHOU = "广州";
    /**
     * JSON source read by parseLocal, keyed by app id as a string, plus "default".
     */
    public static String localIp = "";

    static {
        b.a("022a01e3902412c02f86d5f9ad9d190c");
        localIp = "{\"11\":{\"广州\":[\"203.0.113.1\"],\"北京\":[\"203.0.113.2\",\"203.0.113.3\"]},\"1\":{\"广州\":[\"203.0.113.4\"],\"香港\":[\"203.0.113.5\"],\"上海\":[\"203.0.113.6\",\"203.0.113.7\"]},\"45\":{\"北京\":[\"203.0.113.8\",\"203.0.113.9\"],\"上海\":[\"203.0.113.10\",\"203.0.113.11\"]},\"default\":{\"广州\":[\"203.0.113.12\"],\"上海\":[\"203.0.113.13\",\"203.0.113.14\"],\"北京\":[\"203.0.113.15\",\"203.0.113.16\"]},\"15\":{\"广州\":[\"203.0.113.1\"],\"北京\":[\"203.0.113.2\",\"203.0.113.3\"]},\"16\":{\"广州\":[\"203.0.113.17\"],\"北京\":[\"203.0.113.18\",\"203.0.113.19\"],\"上海\":[\"203.0.113.20\"]},\"17\":{\"广州\":[\"203.0.113.17\"],\"北京\":[\"203.0.113.18\",\"203.0.113.19\"],\"上海\":[\"203.0.113.20\"]},\"75\":{\"北京\":[\"203.0.113.8\",\"203.0.113.9\"],\"上海\":[\"203.0.113.10\",\"203.0.113.11\"]},\"76\":{\"北京\":[\"203.0.113.8\",\"203.0.113.9\"],\"上海\":[\"203.0.113.10\",\"203.0.113.11\"]},\"10\":{\"北京\":[\"203.0.113.21\",\"203.0.113.22\"],\"广州\":[\"203.0.113.23\"],\"香港\":[\"203.0.113.24\"],\"上海\":[\"203.0.113.25\",\"203.0.113.26\"]}}";
    }

    /**
     * City name to addresses, filled by parseLocal; the getters return this map and its lists
     * directly, not copies.
     */
    public static HashMap<String, ArrayList<SocketAddress>> result = new HashMap<>();

    static
    private volatile boolean isInit = false;

    /**
     * Synchronized so that concurrent first calls parse only once. isInit is set only after every
     * city was added, so a thrown exception leaves it false and the next getter call parses again.
     */
    public static synchronized void parseLocal (){
        if(isInit) return;
        try {
            JSONObject appSet = new JSONObject(localIp);
            // per-app address set, falling back to the default set
            JSONObject appIps = appSet.optJSONObject(String.valueOf(NVGlobal.appId()));
            if (appIps == null) {
                appIps = appSet.getJSONObject("default");
            }
            Iterator<String> iterator = appIps.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray values = appIps.getJSONArray(key);
                ArrayList<SocketAddress> list = new ArrayList<>();
                for (int index = 0; index < values.length(); ++index) {
                    String val = values.getString(index);
                    // Every address gets port 443, and a literal IP string needs no DNS lookup
                    // here.
                    list.add(new InetSocketAddress(val, 443));
                }
                result.put(key, list);
            }
            isInit = true;
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public static HashMap<String, ArrayList<SocketAddress>> loadLocalIps() {
        if(!isInit) parseLocal();
        return result;
    }

    public static ArrayList<SocketAddress> load(String cityName) {
        if(!isInit) parseLocal();
        // An unknown city gets a new empty list rather than null.
        return result.containsKey(cityName) ? result.get(cityName) : new ArrayList<>(0);
    }
}
