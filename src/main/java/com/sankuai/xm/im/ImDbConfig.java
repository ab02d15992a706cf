/*
 * Holds optional database settings for the IM layer: global database options, a set of short type
 * codes, per-module settings, an error listener and an enabled flag. Every field starts null and
 * only getters are defined, so readers must treat null as unset.
 */
package com.sankuai.xm.im;

import java.util.Map;
import java.util.Set;

import com.meituan.android.paladin.Paladin;

public class ImDbConfig {
    private com.sankuai.xm.base.db.DBGlobalConfig.Options dbHelper = null;
    private Set<Short> types = null;
    private Map<ModuleConfig.Module, ModuleConfig.ModuleSettings> moduleConfigs = null;
    private com.sankuai.xm.base.db.DBErrorListener errorListener = null;
    /**
     * Boxed so that null can mean unset rather than false; unboxing an unset value throws.
     */
    private Boolean enabled = null;

    static {
        Paladin.record("154e4ea06d408a6b240d506eecdc6524");
    }

    public com.sankuai.xm.base.db.DBGlobalConfig.Options getDbHelper() {
        return dbHelper;
    }

    public Set<Short> getTypes() {
        return types;
    }

    public Map<ModuleConfig.Module, ModuleConfig.ModuleSettings> getModuleConfigs() {
        return moduleConfigs;
    }

    public com.sankuai.xm.base.db.DBErrorListener getErrorListener() {
        return errorListener;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
