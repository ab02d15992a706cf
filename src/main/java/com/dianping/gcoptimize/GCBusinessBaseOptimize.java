package com.dianping.gcoptimize;

public interface GCBusinessBaseOptimize {

    /**
     * 是否进行预开拉取
     * @return
     * true：开启预开拉取，
     * false：关闭预开拉取
     */
    public boolean preLoadMapiSwitch();

    /**
     *
     * @return 预开拉取的id
     */
    public int getPreLoadMapiUniqueId();

}
