/*
 * Plain data holder for one directory entry, filled by MCFileOperate.getFileList with the entry's
 * name, its byte length and its creation time in seconds.
 */
package com.meituan.doraemon.api.storage.file;

import com.meituan.android.paladin.b;

/**
 * 文件信息
 *
 */
@SuppressWarnings("unused")
public class FileInfo {

    static {
        b.a("89a9375a8ca412d0af889b4f59432c76");
    }

    // 文件路径
    public String filePath;
    // 文件大小
    public int size;
    // 创建时间
    public String createTime;
}
