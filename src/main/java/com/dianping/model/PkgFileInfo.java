/*
 * Plain mutable holder of download and load settings for one package file. client starts as "1"
 * and verifyMode as 17, and every other field starts at its Java default.
 */
package com.dianping.model;

import com.meituan.android.paladin.PaladinResources;

public class PkgFileInfo {
    public String client = "1";
    public boolean addLibPath;
    public String downloadDir;
    public String fileDownUrl;
    public String fileHash;
    public String fileKey;
    public String fileName;
    public int fileType;
    public boolean loadSO;
    public boolean mustWifi;
    public int verifyMode = 17;

    static {
        PaladinResources.record("906ae62d19e11b094c2b6b502b679067");
    }

}
