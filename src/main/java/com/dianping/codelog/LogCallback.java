/*
 * Callback interface that receives lines read from the file log.
 */
package com.dianping.codelog;

import java.util.List;

/**
 * 获取文件日志的回调.
 */
public interface LogCallback {
    void onResult(List<String> results);
}
