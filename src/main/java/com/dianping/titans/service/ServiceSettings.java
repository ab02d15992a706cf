package com.dianping.titans.service;

import com.meituan.android.paladin.b;

import java.util.List;

/**
 * Holds a count and a list of names as public mutable fields; nothing here keeps count equal to
 * the size of names.
 */
public class ServiceSettings {

    public int count;

    public List<String> names;

    static {
        b.a("7138f68e73b78812fb53f4b097e5d462");
    }

}
