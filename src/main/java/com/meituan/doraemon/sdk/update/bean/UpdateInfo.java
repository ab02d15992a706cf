/*
 * Holds the result of an update check in public fields: version bounds, download address, update
 * flag, checksum and date.
 */
package com.meituan.doraemon.sdk.update.bean;

import com.meituan.android.paladin.b;

import java.util.Date;

public class UpdateInfo {
    static {
        b.a("7e9a17bb01e493617e99925018bffd85");
    }

    public String version; //最新版本号
    public String minSDKVersion; //最低版本号
    public String downloadURL; //下载地址
    public boolean hasUpdate;//是否需要更新
    public String md5;
    public Date date;

}
