/*
 * Regroups a flat header list into a read-only map from each name to its values, the shape
 * java.net uses, with names in first-seen order and each name's values in list order.
 */
package com.dianping.dataservice.dpnetwork;

import com.dianping.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Headers in the java.net form: each name with its values, in the order received.
 */
class JavaNetHeaders {

    static Map<String, List<String>> toMultimap(List<NameValuePair> headers) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (NameValuePair p : headers) {
            List<String> values = map.get(p.getName());
            if (values == null) {
                values = new ArrayList<>();
                map.put(p.getName(), values);
            }
            values.add(p.getValue());
        }
        // The lists are wrapped after grouping, so callers can change neither the map nor its
        // lists; for example (A,1),(B,2),(A,3) gives {A=[1,3], B=[2]}.
        for (Map.Entry<String, List<String>> e : map.entrySet()) {
            e.setValue(Collections.unmodifiableList(e.getValue()));
        }
        return Collections.unmodifiableMap(map);
    }
}
