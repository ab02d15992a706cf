/*
 * Holds one config entry addressed by two keys with a string value; toString quotes all three,
 * with null printed as null.
 */
package com.sankuai.xm.uinfo;

/**
 * 个人筛选配置文件 数据相关的类
 * 
 * 
 */
public class UConfigItem {
    public String key1 = null;
    public String key2 = null;
    public String value = null;

    @Override
    public String toString() {
        return "UConfigItem{" +
                "key1='" + key1 + '\'' +
                ", key2='" + key2 + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
