package com.dianping.mega.unzip;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * One unzipped package: the task id it came from, the md5 of its zip and the folder it was
 * unzipped to. UnzipCache keeps these serialized across restarts.
 */
public class Unzip implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String md5;
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Valid while the unzipped folder is still on disk. */
    public boolean checkValid() {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
