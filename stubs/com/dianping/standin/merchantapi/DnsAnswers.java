package com.dianping.standin.merchantapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the HTTP-DNS table server: the host-to-address table the app's HTTP-DNS
 * (HttpDNSLuban) reads as the Luban module "sharkdns". The table is held here; each change is
 * published as a new version of that module in MerchantApiState, which the Luban route
 * (LubanAnswers) answers the app's request for "sharkdns" from. Use {@code DnsAnswers.register(server)}.
 */
public class DnsAnswers {

    private final Map<String, List<String>> table = new LinkedHashMap<>();
    private final MerchantApiState state;

    private DnsAnswers(MerchantApiState state) {
        this.state = state;
    }

    public static DnsAnswers register(MerchantApiServer server) {
        return new DnsAnswers(server.state());
    }

    /** Sets the addresses of a host (none: the host stays listed without an address). */
    public synchronized DnsAnswers put(String host, String... ips) {
        table.put(host, Arrays.asList(ips));
        publish();
        return this;
    }

    /** The table in the module's form: {"o2": on, "l": [{"h": host, "l": [ip, ...]}, ...]}. */
    private void publish() {
        try {
            JSONArray hosts = new JSONArray();
            for (Map.Entry<String, List<String>> e : table.entrySet()) {
                hosts.put(new JSONObject().put("h", e.getKey()).put("l", new JSONArray(e.getValue())));
            }
            state.putLubanModule("sharkdns", new JSONObject().put("o2", true).put("l", hosts));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
