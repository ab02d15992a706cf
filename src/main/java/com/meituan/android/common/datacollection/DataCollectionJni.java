package com.meituan.android.common.datacollection;

import com.meituan.android.paladin.b;

/**
 * Holds only native entry points. DataProcessor calls getHWProperty with selectors 0 and 1 and
 * packs the collected text through packData.
 */
public class DataCollectionJni {
    static {
		b.a("2076e17c19d02d751c1a1e22054ffa16");
    }
    /**
     * @param sEnvironment 环境参数,实际传递的是Context对象
     * @param data 需要打包的数据
     * @param dataLen 数据长度
     * @return 返回打包后的数据
     */
    public static native byte[] packData(Object sEnvironment, byte[] data, int dataLen);

    /**
     * 获取硬件信息
     * 
     * @param info
     *            ： 硬件信息选择项
     * @return 返回实际的获取信息
     */
    public static native String getHWProperty(int info);
}
