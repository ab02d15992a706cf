package com.dianping.videocache.cache.file;

import java.io.File;
import java.io.IOException;

/**
 * 定义磁盘使用算法的策略
 */
public interface DiskUsage {

    /**
     * 每次访问文件时进行通知
     *
     * @param file 被访问的文件
     */
    void touch(File file) throws IOException;
}
