/*
 * Holds the stored preload configuration: a list of start-up entries, each with a level, a config
 * name and content, and four per-level config lists where each entry may name a parent in the
 * level below. Preloader follows those parent links to build a chain from level 0 up to a
 * requested level.
 */
package com.sankuai.meituan.android.knb.preload;

import com.google.gson.annotations.Expose;
import com.meituan.android.paladin.PaladinResources;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

import org.json.JSONObject;

/**
 * @description: entity of preload file, using for set/get
 */

public class PreloadEntity {
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    @interface Name {
    }

    static {
        PaladinResources.register("cac1722ae99678bb6e44722660381e97");
    }

    @Expose
    @Name
    List<LevelItem> items;
    @Expose
    @Name
    List<ConfigItem> level0;
    @Expose
    @Name
    List<ConfigItem> level1;
    @Expose
    @Name
    List<ConfigItem> level2;
    @Expose
    @Name
    List<ConfigItem> level3;

    class LevelItem {
        @Expose
        @Name
        int level;
        @Expose
        @Name
        String name;
        @Expose
        @Name
        JSONObject content;
    }

    /**
     * parentName points to an entry in the list one level lower; an empty parentName ends the
     * chain at this entry.
     */
    class ConfigItem {
        @Expose
        @Name
        String name;
        @Expose
        @Name
        String parentName;
        @Expose
        @Name
        JSONObject content;
    }
}
