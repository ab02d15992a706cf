/*
 * Builds a form body either from alternating key/value strings or from a NameValuePair list. Both
 * constructors turn their input into a HashMap and hand it to FormInputStream with UTF-8 as the
 * charset, so the argument order is not kept in the map.
 */
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.nvnetwork.util.FormInputStream;
import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.List;

/**
 * UTF-8 编码的表单 body, 参数可用键值对列表或 key1, value1, ... 形式传入.
 */
public class FormBody2 extends FormInputStream {

    static {
        PaladinResources.record("2a3b241d8f970b36c59a629468224288");
    }

    public FormBody2(String... keysWithValue) {
        super(toParamMap(keysWithValue), "UTF-8");
    }

    public FormBody2(List<NameValuePair> headers) {
        super(toHeaderMap(headers), "UTF-8");
    }

    private static HashMap<String, String> toParamMap(String... keysWithValue) {
        // Pairs are read as (0,1), (2,3), and so on. An odd trailing key is dropped, so 5 strings
        // give 2 entries, and a repeated key keeps its last value.
        HashMap<String, String> map = new HashMap<>(keysWithValue.length / 2);
        for (int i = 0; i < keysWithValue.length / 2; i++)
            map.put(keysWithValue[2 * i], keysWithValue[2 * i + 1]);
        return map;
    }

    private static HashMap<String, String> toHeaderMap(List<NameValuePair> headers) {
        final HashMap<String, String> map = new HashMap<>();
        // A null list yields an empty map, and repeated header names keep the last value.
        if (headers != null) {
            for (NameValuePair header : headers) {
                map.put(header.getName(), header.getValue());
            }
        }
        return map;
    }
}
