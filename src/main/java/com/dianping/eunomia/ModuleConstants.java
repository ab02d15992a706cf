/*
 * Shared string keys for module configuration: a fetch URL, a stored request-time key, three
 * in-memory cache channel names, a list key and a version key. All are protected, so only this
 * package and subclasses can use them.
 */
package com.dianping.eunomia;

import com.meituan.android.paladin.b;

public class ModuleConstants {

    static {
        b.a("40c3bc1357b4c5cf64d25360b1744ad6");
    }

    protected static final String MODULE_URL = "http://mapi.example/mapi/framework/modulesconfig.bin";

    protected static final String MODULE_REQ_TIME = "module_req_time";
    //内存缓存key
    protected static final String EUNOMIA_MEMORY_FRAME_CHANNEL = "eunomiamemoryframechannel"; //主容器配置
    protected static final String EUNOMIA_MEMORY_CONFIG_CHANNEL = "eunomiamemoryconfigchannel"; //模块配置
    protected static final String EUNOMIA_MEMORY_CACHE_CONFIG_CHANNEL = "eunomiamemorycacheconfigchannel"; //模块地址

    protected static final String MODULECONFIGLIST = "moduleconfiglist";

    protected static final String VERSION_CODE = "eunomia_versioncode";
}
