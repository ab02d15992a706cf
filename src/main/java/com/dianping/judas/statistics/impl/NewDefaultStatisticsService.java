/*
 * Turns page views, events and bare extras into ordered key/value maps and hands each map to
 * record. Ready text, and maps turned into text by push, go out as one line each through the
 * parent's pushLine. The constructor passes the initializer's upload string to the parent and
 * replaces the upload interval only when the initializer gives a positive one.
 */
package com.dianping.judas.statistics.impl;

import android.content.Context;

import com.dianping.judas.statistics.StatisticsService;
import com.dianping.judas.statistics.utils.StatisticsInitializer;
import com.dianping.statistics.impl.DefaultStatisticsService;

import org.apache.http.NameValuePair;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Judas统计服务: keeps each record (a map, or a ready line of text) on the device under the given
 * storage name and uploads them to the initializer's upload URL at its interval.
 */
public abstract class NewDefaultStatisticsService extends DefaultStatisticsService implements StatisticsService {

    public NewDefaultStatisticsService(Context context, String storage, StatisticsInitializer initializer) {
        super(context, storage, initializer.uploadString);
        // A zero or negative interval leaves the parent's own interval in place.
        if (initializer.uploadInterval > 0) {
            setUploadInterval(initializer.uploadInterval);
        }
    }

    @Override
    public void push(String text) {
        pushLine(text);
    }

    /**
     * Builds one query-string line: each key and value is URL-encoded as UTF-8 and pairs are
     * joined with '&' in the map's iteration order, so {a=1, b=x y} gives "a=1&b=x+y"; a null
     * value gives "key=" with nothing after it.
     */
    protected void push(Map<String, String> event) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : event.entrySet()) {
                // The separator goes before every pair but the first, so an empty map gives an
                // empty line.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        pushLine(sb.toString());
    }

    @Override
    public void pageView(String pageUrl, List<NameValuePair> extras) {
        Map<String, String> event = toMap(extras);
        // Put after the extras, so a "url" extra is overwritten by pageUrl but keeps its place in
        // the order.
        event.put("url", pageUrl);
        record(event);
    }

    @Override
    public void event(String category, String action, String label, int value, List<NameValuePair> extras) {
        Map<String, String> event = toMap(extras);
        event.put("event_category", category);
        event.put("event_action", action);
        event.put("event_label", label);
        // The value always goes as decimal text (0 gives "0"); a null category, action or label is
        // kept in the map as null.
        event.put("event_value", String.valueOf(value));
        record(event);
    }

    @Override
    public void record(List<NameValuePair> extras) {
        record(toMap(extras));
    }

    /**
     * Keeps the extras in list order; a repeated name keeps its first position and its last value,
     * and a null list gives an empty map.
     */
    private static Map<String, String> toMap(List<NameValuePair> pairs) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                map.put(pair.getName(), pair.getValue());
            }
        }
        return map;
    }
}
