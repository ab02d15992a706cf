/*
 * Holds a group name and its array of string values, both set once by the constructor and readable
 * as public fields.
 */
package com.dianping.picasso.preload.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

/**
 * 分组实体类
 */
@Keep
public class GroupModel {
    public String[] value;
    public String group;

    static {
        b.a("0fe7050f59b9b7790f8c721d24302f96");
    }

    public GroupModel(String group, String[] value) {
        this.group = group;
        this.value = value;
    }
}
