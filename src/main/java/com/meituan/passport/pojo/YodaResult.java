package com.meituan.passport.pojo;

import java.util.Map;

/**
 * A verification's page data as the passport service gives it: the values under "data" (its
 * "requestCode" among them when a check must be passed).
 */
public class YodaResult {
    public Map<String, Object> data;
}
