/*
 * Holds the name, byte size and creation time in seconds of one directory entry, as filled in by
 * MCFileOperate.getFileList.
 */
package com.meituan.doraemon.storage.file;

import com.meituan.android.paladin.b;

public class FileInfo {
    /**
     * 文件名
     */
    public String filePath;

    /**
     * 文件大小，单位 byte
     */
    public int size;

    /**
     * 文件创建时间，UTC 时间戳
     */
    public String createTime;

    static {
        b.a("6e1b95bb6169da13ac49a9cc9f06f243");
    }
}
