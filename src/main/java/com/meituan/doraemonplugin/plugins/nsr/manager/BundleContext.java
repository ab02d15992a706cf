/*
 * Plain holder pairing an MRNInstance with its MRNBundle, plus a map of JSON configs keyed by
 * string; the constructor stores both as given and the fields are public.
 */
package com.meituan.doraemonplugin.plugins.nsr.manager;

import android.util.Pair;

import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNInstance;

import java.util.Map;

import org.json.JSONObject;

public class BundleContext {

    public Pair<MRNInstance, MRNBundle> instanceBundle;
    public Map<String, JSONObject> configs;

    static {
        com.meituan.android.paladin.b.a("1a1eb3b50152822b6476844359b54094");
    }

    public BundleContext(Pair<MRNInstance, MRNBundle> instanceBundle, Map<String, JSONObject> configs) {
        this.instanceBundle = instanceBundle;
        this.configs = configs;
    }
}
