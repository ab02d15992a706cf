/*
 * Plain holder for one preload setup: a numeric mode, the bundle names and URLs to preload, and an
 * optional JSON object of custom parameters. @Keep preserves it from code shrinking.
 */
package com.meituan.doraemonplugin.plugins.preload;

import android.support.annotation.Keep;

import java.util.List;

import org.json.JSONObject;

@Keep
public class MCPreLoadConfig {

    // 预加载方式
    public int mode;
    // 预加载的Bundle名
    public List<String> preLoadBundle;
    // 预加载的URL
    public List<String> preLoadURL;
    // 自定义参数
    public JSONObject extra;

    static {
        com.meituan.android.paladin.PaladinResources.record("084144c012d7f3d4ca8bdd14cf734e89");
    }

    /**
     * This form leaves extra null; both lists are stored by reference, not copied.
     */
    public MCPreLoadConfig(int mode, List<String> preLoadBundle, List<String> preLoadURL) {
        this.mode = mode;
        this.preLoadBundle = preLoadBundle;
        this.preLoadURL = preLoadURL;
    }

    public MCPreLoadConfig(int mode, List<String> preLoadBundle, List<String> preLoadURL, JSONObject extra) {
        this.mode = mode;
        this.preLoadBundle = preLoadBundle;
        this.preLoadURL = preLoadURL;
        this.extra = extra;
    }
}
