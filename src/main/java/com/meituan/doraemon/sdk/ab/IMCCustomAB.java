package com.meituan.doraemon.sdk.ab;

/**
 * 用户自定义ab接口.
 */
public interface IMCCustomAB {
    /**
     * 用户自定义A/B变量值回调.
     *
     * @param key 变量key.
     * @return 变量值.
     */
    String getAB(String key);
}
