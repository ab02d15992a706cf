/*
 * Holds a scope and a group string, both set once by the constructor and afterwards only read
 * through getters.
 */
package com.dianping.titans.offline.entity;

import com.meituan.android.paladin.b;

public class OfflineRequestEntity {
    private String scope;
    private String group;

    static {
        b.a("df28adc73764608e11d17d716c4181ef");
    }

    public OfflineRequestEntity(String scope, String group) {
        this.scope = scope;
        this.group = group;
    }

    public String getScope() {
        return scope;
    }

    public String getGroup() {
        return group;
    }
}
