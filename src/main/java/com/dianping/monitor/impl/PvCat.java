package com.dianping.monitor.impl;

import java.util.HashMap;

/**
 * The tags and values of a pvCat record.
 */
class PvCat {
    HashMap<String, String> tags;
    HashMap<String, String> values;
}
