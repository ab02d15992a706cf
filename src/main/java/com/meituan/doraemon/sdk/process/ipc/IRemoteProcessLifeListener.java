package com.meituan.doraemon.sdk.process.ipc;

/**
 * 远程进程生命周期监听
 */
public interface IRemoteProcessLifeListener {

    /**
     * 远程进程存活
     */
    void onRemoteProcessLived(String name);

    /**
     * 远程进程挂掉
     */
    void onRemoteProcessDied(String name);
}
