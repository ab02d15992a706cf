package com.meituan.android.common.holmes.scanner;

import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SpScanner {

    static {
        PaladinResources.register("d61a31f0d6f8b6d3d1275d26b439bccb");
    }


    // if key is null , result map is every key and value; otherwise , result map is the only one key and value
    public static Map<String, String> getSpInfo(String fileName, String key) {
        if (TextUtils.isEmpty(fileName)) {
            throw new RuntimeException("SharedPreferences fileName is null");
        }
        Map<String, String> result = new HashMap<>();
        if (Holmes.getContext() == null) {
            throw new RuntimeException("context is null");
        }
        Map<String, ?> map = CIPStorageCenter.instance(Holmes.getContext(), fileName).getAll();
        if (map == null) {
            return result;
        }

        if (!TextUtils.isEmpty(key)) {//If key is not null, return an only one key-value pair.
            result.put(key, String.valueOf(map.get(key)));
        } else {//iterate all key-value pairs in this SharedPreferences file

            Set<? extends Map.Entry<String, ?>> set = map.entrySet();
            for (Map.Entry<String, ?> entry : set) {
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return result;
    }
}
